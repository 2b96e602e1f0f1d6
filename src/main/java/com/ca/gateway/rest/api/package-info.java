/**
 * The restman XML model and the helpers that read and write it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.ca.gateway.rest.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
