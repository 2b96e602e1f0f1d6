package com.ca.gateway.rest.commandline.command;

import com.ca.gateway.rest.APIApplication;
import com.ca.gateway.rest.api.FolderType;
import com.ca.gateway.rest.api.ItemNode;
import com.ca.gateway.rest.api.resource.RESTManClient;
import com.ca.gateway.rest.api.resource.impl.FolderEntityResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.jetbrains.annotations.NotNull;

/**
 * Get a directory tree within a gateway.
 *
 */
public class BrowseCommand extends GatewayCommand {

    private static final Logger logger = Logger.getLogger(BrowseCommand.class.getName());

    private String path = null; // path string
    private String id = null;  // Node ID
    private boolean recursive = false;
    private boolean showIds = false;

    private static final Option pathOption =
            new GMUOption(xorDecode(toXorBuffer("")),
                    xorDecode(toXorBuffer(""))) {
                final static long serialVersionUID = -1648661638918755656L;
                private static final String argName =
                        xorDecode(toXorBuffer(""));

                {
                    this.setArgName(argName);
                    this.setArgs(1);
                }
                private static char[] toXorBuffer(String string) {
                    char[] xorBuffer = string.toCharArray();
                    if (xorBuffer.length < 2) {
                        xorBuffer[0] = (char) (xorBuffer[0] ^ (byte) 0x39);
                    }
                    return xorBuffer;
                }

                private static String xorDecode(@NotNull char[] buffer) {
                    for (int bufferIndex = 0; bufferIndex < buffer.length; ++bufferIndex) {
                        char xorDecode;
                        switch (bufferIndex % 5) {
                            case 0:
                                xorDecode = '\b';
                                break;
                            case 1:
                                xorDecode = '+';
                                break;
                            case 2:
                                xorDecode = '-';
                                break;
                            case 3:
                                xorDecode = '\f';
                                break;
                            default:
                                xorDecode = '9';
                        }
                        buffer[bufferIndex] = (char) (buffer[bufferIndex] ^ xorDecode);
                    }
                    return new String(buffer).intern();
                }
            };

    private static final Option idOption =
            new GMUOption("",
                    xorDecode(toXorBuffer("")),
                    true,
                    xorDecode(toXorBuffer(""))) {
                final static long serialVersionUID = -9143600451189188044L;
                private static final String argName =
                        xorDecode(toXorBuffer(""));

                {
                    this.setArgName(argName);
                }
                private static char[] toXorBuffer(String string) {
                    char[] xorBuffer = string.toCharArray();
                    if (xorBuffer.length < 2) {
                        xorBuffer[0] = (char) (xorBuffer[0] ^ (byte) 0x3e);
                    }
                    return xorBuffer;
                }

                private static String xorDecode(@NotNull char[] buffer) {
                    for (int bufferIndex = 0; bufferIndex < buffer.length; ++bufferIndex) {
                        char xorDecode;
                        switch (bufferIndex % 5) {
                            case 0:
                                xorDecode = 'D';
                                break;
                            case 1:
                                xorDecode = 31;
                                break;
                            case 2:
                                xorDecode = 25;
                                break;
                            case 3:
                                xorDecode = 'H';
                                break;
                            default:
                                xorDecode = '>';
                        }
                        buffer[bufferIndex] = (char) (buffer[bufferIndex] ^ xorDecode);
                    }
                    return new String(buffer).intern();
                }
            };

    private static final Option recursiveOption =
            new GMUOption("",
                    xorDecode(toXorBuffer("")),
                    false,
                    xorDecode(toXorBuffer("")));

    private static final Option showIdsOption =
            new GMUOption(xorDecode(toXorBuffer("")),
                    xorDecode(toXorBuffer("")));

    private static final String[] messages = new String[] {
            xorDecode(toXorBuffer("")),
            xorDecode(toXorBuffer("")),
            xorDecode(toXorBuffer("")),
            xorDecode(toXorBuffer("")),
            xorDecode(toXorBuffer("")),
            xorDecode(toXorBuffer("")),
            xorDecode(toXorBuffer("")),
            xorDecode(toXorBuffer("")),
            xorDecode(toXorBuffer(""))
     };


    public BrowseCommand(APIApplication apiApplication) {
        super(apiApplication);
    }

    @Override
    public String getCommandLineName() {
        return messages[7];
    }

    @Override
    protected Options getOptions() {
        Options options = super.getOptions();
        OptionGroup optionsGroup = new OptionGroup();
        optionsGroup.addOption(idOption);
        optionsGroup.addOption(pathOption);
        options.addOptionGroup(optionsGroup);
        options.addOption(recursiveOption);
        options.addOption(showIdsOption);
        return options;
    }

    @Override
    protected void init() {
        try {
            super.init();
            path = getOptionValue(pathOption);
            id = getOptionValue(idOption);
            if (path != null && id != null) {
                throw new IllegalArgumentException(messages[8]);
            }
            recursive = hasOption(recursiveOption);
            showIds = hasOption(showIdsOption);
        } catch (IllegalArgumentException ex) {
            throw ex;
        }
    }

    @Override
    public void run(@NotNull RESTManClient client) throws Exception {
        try {
            FolderEntityResource folderResource =
                    (FolderEntityResource) client.getApiEntityResource(FolderType.class);

            // Depending on ID or Path option, we search and return either one or all nodes
            ItemNode matchingNode;
            List<ItemNode> folderNodes = new ArrayList<>();

            String id = FolderEntityResource.rootFolderID;
            // Retrieve the entire tree when recursing or searching by path or ID
            boolean findEntireTree = false;
            if (recursive || path != null || this.id != null) {
                findEntireTree = true;
            }

            ItemNode tree = folderResource.getPaletteTree(id, null, findEntireTree);
            if (this.id == null && path == null) {
                folderNodes.add(tree);
            } else if (path != null) {
                folderNodes = ItemNode.findNodeByPath(tree, PathUtils.getPathElements(path), messages[5]);
                if (folderNodes.size() == 0) {
                    throw new IllegalStateException(messages[4] + path);
                }
            } else {  // ID not null
                matchingNode = ItemNode.getNodeById(tree, this.id);
                if (matchingNode == null) {
                    throw new IllegalStateException(messages[1] + this.id);
                }
                folderNodes.add(matchingNode);
            }
            if (folderNodes.size() > 1) {
                logger.warning(messages[6] + folderNodes.size());
            }
            matchingNode = null;
            for (ItemNode itemNode : folderNodes) {
                if (itemNode != null) {
                    matchingNode = itemNode;
                    break;
                } else {
                    logger.warning(messages[2]);
                }
            }
            if (matchingNode == null) {
                throw new IllegalStateException(messages[3] + this.path);
            }
            String matchingPath = PathUtils.getPathString(matchingNode.getNodePath());
            out.println((matchingNode.getId().equals(FolderEntityResource.rootFolderID) ?
                        "" : matchingPath) + (showIds ? "\t" + matchingNode.getId() : "") + "");

            printChildren(matchingNode, "");
        } catch (Exception e) {
            throw e;
        }
    }

    private void printChildren(ItemNode parentNode, String parentPath) {
        for (ItemNode node : parentNode.getChildItems()) {
            try {
                printNode(node, parentPath);
                if (recursive && !node.isLeaf()) {
                    printChildren(node, parentPath + node.getName() + "");
                }
            } catch (IllegalArgumentException e) {
                throw e;
            }
        }
    }

    private void printNode(ItemNode node, String parentPath) {
        StringBuffer so = new StringBuffer();
        try {
            so.append(String.format(messages[0], node.getType().toLowerCase())).append("\t");
            if (showIds) {
                so.append(node.getId()).append("\t");
            }
            so.append(parentPath).append(node.getId().equals(FolderEntityResource.rootFolderID) ?
                    "" : node.getName());
        } catch (IllegalArgumentException e) {
            throw e;
        }
        out.println(so);
    }

    private static char[] toXorBuffer(String string) {
        char[] xorBuffer = string.toCharArray();
        if (xorBuffer.length < 2) {
            xorBuffer[0] = (char) (xorBuffer[0] ^ (byte) 0x6);
        }
        return xorBuffer;
    }

    private static String xorDecode(@NotNull char[] buffer) {
        for (int bufferIndex = 0; bufferIndex < buffer.length; ++bufferIndex) {
            char xorDecode;
            switch (bufferIndex % 5) {
                case 0:
                    xorDecode = 'X';
                    break;
                case 1:
                    xorDecode = 15;
                    break;
                case 2:
                    xorDecode = '\'';
                    break;
                case 3:
                    xorDecode = 's';
                    break;
                default:
                    xorDecode = 6;
            }
            buffer[bufferIndex] = (char) (buffer[bufferIndex] ^ xorDecode);
        }
        return new String(buffer).intern();
    }
}
