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
            new GMUOption(xorDecode(toXorBuffer("(nS\u001b")),
                    xorDecode(toXorBuffer(",gBSv9{OSi>/S\u001bcxiH\u001fb=}\u0007\u0007ixmU\u001cq+j\u0007[)9 EZ"))) {
                final static long serialVersionUID = -1648661638918755656L;
                private static final String argName =
                        xorDecode(toXorBuffer("xJYd"));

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
                    xorDecode(toXorBuffer("1k")),
                    true,
                    xorDecode(toXorBuffer(",gBSo</H\u0015&,gBS`7cC\u0016tx{HSd*`P\u0000c"))) {
                final static long serialVersionUID = -9143600451189188044L;
                private static final String argName =
                        xorDecode(toXorBuffer("-{"));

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
                    xorDecode(toXorBuffer("*jD\u0006t+fQ\u0016")),
                    false,
                    xorDecode(toXorBuffer("9cT\u001c&4fT\u0007&/gF\u0007&,gBSu-m\n\u0015i4kB\u0001uxgH\u001fb")));

    private static final Option showIdsOption =
            new GMUOption(xorDecode(toXorBuffer("+gH\u0004O<|")),
                    xorDecode(toXorBuffer("+gH\u0004&,gBSo<|\u0007\u001c`x{O\u0016&=aS\u001ar1jT")));

    private static final String[] messages = new String[] {
            xorDecode(toXorBuffer("}\"\u0010\u0000")),
            xorDecode(toXorBuffer("\u0016`\u0007\u0015i4kB\u0001&0nTSr0j\u0007\u001abx")),
            xorDecode(toXorBuffer("\u000bdN\u0003v1a@Sg6/B\u001ev,v\u0007\u001eg,lO")),
            xorDecode(toXorBuffer("\u001b`R\u001fbxaH\u0007&>fI\u0017&,gBS`7cC\u0016tx")),
            xorDecode(toXorBuffer("\u0016`\u0007\u0015i4kB\u0001&9{\u0007\u0007n=/W\u0012r0/")),
            xorDecode(toXorBuffer("\u001e@k7C\n")),
            xorDecode(toXorBuffer("\u0016zJ\u0011c*/H\u0015&>`K\u0017c*|\u0007\u0007n9{\u0007\u001eg,lOSr0j\u0007\u0003g,g\u001dS")),
            xorDecode(toXorBuffer(":}H\u0004u=")),
            xorDecode(toXorBuffer("\u001ffQ\u0016&=fS\u001bc*/\n^v9{OSi*/\n^o<#\u0007\u001di,/E\u001cr0"))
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

            // Retrieve the entire tree when recursing or searching by path or ID
            boolean findEntireTree = false;
            if (recursive || path != null || this.id != null) {
                findEntireTree = true;
            }

            ItemNode tree = folderResource.getPaletteTree(FolderEntityResource.rootFolderID, null, findEntireTree);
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
                        "/" : matchingPath) + (showIds ? "\t" + matchingNode.getId() : ""));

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
                    printChildren(node, parentPath + node.getName() + "/");
                }
            } catch (IllegalArgumentException e) {
                throw e;
            }
        }
    }

    private void printNode(ItemNode node, String parentPath) {
        StringBuffer line = new StringBuffer();
        try {
            line.append(String.format(messages[0], node.getType().toLowerCase())).append("\t");
            if (showIds) {
                line.append(node.getId()).append("\t");
            }
            line.append(parentPath).append(node.getId().equals(FolderEntityResource.rootFolderID) ?
                    "" : node.getName());
        } catch (IllegalArgumentException e) {
            throw e;
        }
        out.println(line);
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
