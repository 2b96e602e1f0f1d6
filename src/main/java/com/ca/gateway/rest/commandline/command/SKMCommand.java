package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.resource.impl.SolutionKitManagerResource;

import java.net.HttpURLConnection;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract superclass for commands that access the SolutionKitManagerResource.
 */
public abstract class SKMCommand extends GatewayCommand {
    protected final Logger logger = Logger.getLogger(getClass().getName());
    private static final String SEPARATOR = decodeString(decodeChars("7v"));

    protected SKMCommand(final APIApplication apiApplication) {
        super(apiApplication);
    }

    /**
     * @return Message to display if SKM request is successful with no returned content in the HTTP response.
     */
    protected abstract String getSuccessMessage();

    /**
     * @return Message to display when SKM request has completed.
     * This will be used in the event of an informational or redirection status: see also {@link Response.Status.Family#INFORMATIONAL} and {@link Response.Status.Family#REDIRECTION}.
     */
    protected abstract String getCompleteMessage();

    /**
     * @return Prefix for error message to display if SKM request is unsuccessful.
     */
    protected abstract String getFailurePrefix();

    /**
     * Process the Result object returned from SolutionKitManagerResource.
     *
     * @param skmResult SolutionKitManagerResource Result: must not be null.
     */
    protected void processSkmResult(@NotNull final SolutionKitManagerResource.Result skmResult) {
        final Response.Status.Family family = Response.Status.Family.familyOf(skmResult.status.getStatusCode());

        if (Response.Status.Family.SUCCESSFUL == family) {
            processSuccessfulResult(skmResult);
        } else if (Response.Status.Family.INFORMATIONAL == family || Response.Status.Family.REDIRECTION == family) {
            processInformationalResult(skmResult);
        } else {
            processFailedResult(skmResult);
        }
    }

    /**
     * Process successful Result from SolutionKitManagerResource.
     *
     * @param skmResult SolutionKitManagerResource Result: must not be null.
     */
    protected void processSuccessfulResult(@NotNull final SolutionKitManagerResource.Result skmResult) {
        final int code = skmResult.status.getStatusCode();

        if (null == skmResult.responseStr ||
                skmResult.responseStr.trim().isEmpty() ||
                HttpURLConnection.HTTP_OK == code ||
                HttpURLConnection.HTTP_NOT_AUTHORITATIVE == code ||
                HttpURLConnection.HTTP_NO_CONTENT == code ||
                HttpURLConnection.HTTP_RESET == code) {
            out.println(getSuccessMessage());
        } else {
            processInformationalResult(skmResult);
        }
    }

    /**
     * Process Informational Result from SolutionKitManagerResource.<br/>
     * This includes the Informational and Redirection response code Families.
     *
     * @param skmResult SolutionKitManagerResource Result: must not be null.
     */
    protected void processInformationalResult(@NotNull final SolutionKitManagerResource.Result skmResult) {
        out.println(buildMessage(getCompleteMessage(), skmResult.status.getReasonPhrase(), skmResult.responseStr));
    }

    /**
     * Process failed Result from SolutionKitManagerResource.
     *
     * @param skmResult SolutionKitManagerResource Result: must not be null.
     */
    protected void processFailedResult(@NotNull final SolutionKitManagerResource.Result skmResult)
            throws IllegalArgumentException {
        final String errmsg = buildMessage(getFailurePrefix(), skmResult.status.getReasonPhrase(), skmResult.responseStr);
        logger.warning(errmsg);
        throw new IllegalArgumentException(errmsg);
    }

    /**
     * Build a message for display or error, combining the specified base message, status phrase, and content.
     *
     * @param baseMsg     base message
     * @param statusPhrase status phrase from HTTP response
     * @param content content returned in HTTP response (ignored if null)
     * @return formatted message constructed from the specified attributes.
     */
    protected final String buildMessage(@NotNull final String baseMsg, final String statusPhrase, @Nullable final String content) {
        final StringBuilder msg = new StringBuilder(baseMsg);
        msg.append(SEPARATOR).append(statusPhrase);

        if (null != content) {
            msg.append(System.lineSeparator()).append(content);
        }
        return msg.toString();
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x64);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        final String DECODE_MASK = "\rV\u001d\u0003d";
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ DECODE_MASK.charAt(i % DECODE_MASK.length()));
        }
        return new String(chars).intern();
    }
}
