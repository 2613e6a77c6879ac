/*
 * Finds an NDK's addr2line executables for each CPU architecture and uses them to turn code
 * addresses in a native library into function names and source locations. setNdkPath reads the
 * NDK's major revision from its folder name, searches the matching folder layout for files whose
 * names contain "addr2line", and fills toolPaths with one tool per architecture code. getLineInfo
 * looks up the tool for an architecture code and runs it once for the whole list of addresses. The
 * single instance is built in the static initializer. toolPaths stays null until setNdkPath first
 * returns true, so setNdkPath must succeed before getLineInfo is called, or the lookup throws
 * NullPointerException.
 */
package com.huawei.agconnect.crash.symbol.lib.tools;

import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class Addr2lineLocator {
    /**
     * The single byte 10, '\n', which ends each address written to addr2line's standard input.
     */
    private static final byte[] NEWLINE;
    /**
     * Built eagerly in the static initializer, so getInstance never returns null.
     */
    private static Addr2lineLocator instance;
    // addr2line executables keyed by ELF machine type (3 = x86, 40 = ARM, 62 = x86_64, 183 = AArch64)
    private HashMap<String, Path> toolPaths;

    public static Addr2lineLocator getInstance() {
        return instance;
    }

    /**
     * Same lookup as getLineInfo: the code is turned into its decimal string, so 183 looks up
     * "183". It gives null when no tool was registered.
     */
    private Path findTool(int ndkarch) {
        String ndkarchStr = String.valueOf(ndkarch);
        return this.toolPaths.get(ndkarchStr);
    }

    private Addr2lineLocator() {
    }

    /**
     * Starts one addr2line process for the given .so and feeds it addresses one at a time. Each
     * entry is "hexaddr<TAB>function<TAB>encoded location". Returns an empty list when no tool is
     * registered for ndkarch. After an IOException, or when addr2line ends early, it returns the
     * entries collected so far.
     */
    public final List<String> getLineInfo(int ndkarch, String so, List<Long> addrs) {
        List<String> rst = new ArrayList<>();
        String ndkarchStr = String.valueOf(ndkarch);
        Path tool = this.toolPaths.get(ndkarchStr);

        if (tool == null) {
            AGCLogger.error("Cannot find addr2line for " + ndkarch);
            return rst;
        }

        // -C demangles names, -f also prints the function name, and -e names the library. No
        // addresses go on the command line, so addr2line reads them one per line from standard
        // input.
        String[] args = new String[5];
        args[0] = tool.toString();
        args[1] = "-C";
        args[2] = "-f";
        args[3] = "-e";
        args[4] = so;

        Process pr = null;

        try {
            pr = Runtime.getRuntime().exec(args);
            if (pr != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(pr.getInputStream()));
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(pr.getOutputStream());
                Iterator<Long> addrIterator = addrs.iterator();

                // Works in lockstep: it writes one address, flushes, then reads exactly two lines.
                // Without the flush the address would stay in the buffer, and readLine would block
                // waiting for output that never comes.
                while(addrIterator.hasNext()) {
                    Long addr = addrIterator.next();
                    // Hex without a prefix, so address 4096 is sent as "1000".
                    String hex = Long.toString(addr, 16);
                    bufferedOutputStream.write(hex.getBytes("UTF-8"));
                    bufferedOutputStream.write(NEWLINE);
                    bufferedOutputStream.flush();
                    String methodName = bufferedReader.readLine();
                    String location = bufferedReader.readLine();
                    // No line means addr2line has exited, e.g. it could not read the library.
                    if (location == null) {
                        AGCLogger.error("addr2line ended early for " + so);
                        break;
                    }
                    // URLEncoder turns any tab into "%09", so only the two joins add tabs and a
                    // consumer can split the entry on them. For example, 4096 with function "main"
                    // and location "a.c:7" gives "1000\tmain\ta.c%3A7".
                    String value = String.join("\t", Long.toHexString(addr), methodName, URLEncoder.encode(location, "UTF-8"));
                    rst.add(value);
                }
            }
        } catch (IOException e) {
            AGCLogger.error("getLineInfo ioexception:" + e.getMessage());
        } finally {
            if (pr != null) {
                // Runs on every path: after all addresses, after an early end and after an
                // IOException. The addr2line process never outlives the call.
                pr.destroy();
            }

        }

        return rst;
    }

    /**
     * The major revision is taken from the last path segment, up to its first dot. For example
     * ".../21.4.7075529" gives "21". It must be exactly two digits. Revisions 19 and later use
     * the llvm/prebuilt layout, 16 to 18 use per-arch toolchains, and anything below 16 is
     * rejected. A true result means toolPaths was rebuilt, but it may still lack some
     * architectures.
     */
    public final boolean setNdkPath(String ndkPath) {
        // The last '/' or '\' is used, so both separator styles work: "C:\ndk\17.2.4988734" and
        // "/opt/ndk/17.2.4988734" both give "17.2.4988734". A path with neither separator is
        // rejected at once.
        int firstIndex = ndkPath.lastIndexOf("/");
        int secondIndex = ndkPath.lastIndexOf("\\");
        int lastIndex = Math.max(firstIndex, secondIndex);
        if (lastIndex != -1 && ndkPath.length() != 0) {
            String ndkStr = ndkPath.substring(lastIndex + 1);
            int i = ndkStr.indexOf(".");
            // The value -1 means there is no dot, and 0 means the segment starts with one; both
            // are rejected. A path ending in a separator gives an empty segment and also fails
            // here.
            if (i <= 0) {
                AGCLogger.error("ndk path is error.");
                return false;
            } else {
                String revision = ndkStr.substring(0, ndkStr.indexOf("."));
                // Exactly two digits are required, so "9.1" fails here with a version error rather
                // than the too-early message, and "123.0" fails too.
                if (revision.length() != 2 || !revision.chars().allMatch(Character::isDigit)) {
                    AGCLogger.error("ndk path version is error.");
                    return false;
                } else {
                    int revisionInt = Integer.parseInt(ndkStr.substring(0, ndkStr.indexOf(".")));
                    if(revisionInt >= 19) {
                        Path dir = null;

                        try {
                            // The subfolders of toolchains/llvm/prebuilt are the host folders that
                            // hold the tool binaries.
                            DirectoryStream<Path> dirStream = Files.newDirectoryStream(Paths.get(ndkPath, "toolchains", "llvm", "prebuilt"));
                            Throwable primaryException = null;

                            try {
                                Iterator<Path> it = dirStream.iterator();

                                // The first child directory whose bin folder exists ends the
                                // search. dir stays null only when the listing failed or prebuilt
                                // has no subdirectory.
                                while(true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }

                                    Path p = it.next();
                                    if (Files.isDirectory(p)) {
                                        dir = Paths.get(p.toString(), "bin");
                                        if (dir.toFile().exists()) {
                                            break;
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                primaryException = t;
                                throw t;
                            } finally {
                                // Closes the directory stream on every path. If the body threw, a
                                // failure while closing is attached to that exception as
                                // suppressed rather than replacing it.
                                if (dirStream != null) {
                                    if (primaryException != null) {
                                        try {
                                            dirStream.close();
                                        } catch (Throwable suppressed) {
                                            primaryException.addSuppressed(suppressed);
                                        }
                                    } else {
                                        dirStream.close();
                                    }
                                }

                            }
                        } catch (IOException e) {
                            AGCLogger.error(String.format(Locale.ENGLISH,"get %s/toolchains/llvm/prebuilt child directory failed", ndkPath));
                        }

                        if (dir == null) {
                            return false;
                        } else {
                            FileFinder finder = new FileFinder(dir.toString(), (file) -> {
                                return file.getName().contains("addr2line");
                            });
                            // The map is replaced only once a bin folder has been chosen, so an
                            // earlier return of false keeps the map from the last successful call.
                            this.toolPaths = new HashMap<>();
                            finder.find().forEach((item) -> {
                                Path p = Paths.get(item);
                                String fileName = p.getFileName().toString();
                                // The architecture comes from the tool's file name prefix. Any
                                // matching file with another prefix is only logged. If two files
                                // share a prefix, the one reported later by finder.find() wins.
                                if (fileName.startsWith("aarch64")) {
                                    this.toolPaths.put("183", p);
                                } else if (fileName.startsWith("arm")) {
                                    this.toolPaths.put("40", p);
                                } else if (fileName.startsWith("i686")) {
                                    this.toolPaths.put("3", p);
                                } else if (fileName.startsWith("x86_64")) {
                                    this.toolPaths.put("62", p);
                                } else {
                                    AGCLogger.debug("ndk tool file name" + fileName);
                                }

                            });
                            return true;
                        }
                    }else if (revisionInt < 16){
                        AGCLogger.error("ndk version is too early, the earliest supported version is 16.");
                        return false;
                    } else {
                        // listFiles returns null when the folder is missing or cannot be read.
                        // That case returns false before the map is touched.
                        File[] toolchains = (new File(ndkPath + "/toolchains")).listFiles();
                        if (toolchains == null) {
                            AGCLogger.error(String.format(Locale.ENGLISH,"list %s/toolchains failed", ndkPath));
                            return false;
                        }
                        this.toolPaths = new HashMap<>();
                        for (int j = 0; j < toolchains.length; j++) {
                            if (!toolchains[j].isDirectory()) {
                                continue;
                            }
                            String subDirName = toolchains[j].getName();
                            // "x86" on its own would also let "x86_64" folders through; this check
                            // admits the four architecture prefixes and skips every other folder.
                            if (!subDirName.startsWith("aarch64") 
                                && !subDirName.startsWith("arm") 
                                && !subDirName.startsWith("x86_64")
                                && !subDirName.startsWith("x86")) {
                                continue;
                            }
                            // Only each toolchain's prebuilt/windows-x86_64/bin folder is
                            // searched, so tools for any other host are not found here.
                            Path binPath = Paths.get(ndkPath + "/toolchains", subDirName, "prebuilt", "windows-x86_64", "bin");
                            if(binPath != null) {
                                FileFinder finder = new FileFinder(binPath.toString(), (file) -> {
                                    return file.getName().contains("addr2line");
                                });
                                finder.find().forEach((item) -> {
                                    Path p = Paths.get(item);
                                    if (subDirName.startsWith("aarch64")) {
                                        this.toolPaths.put("183", p);
                                    } else if (subDirName.startsWith("arm")) {
                                        this.toolPaths.put("40", p);
                                    } else if (subDirName.startsWith("x86_64")) {
                                        this.toolPaths.put("62", p);
                                    } else if (subDirName.startsWith("x86")) {
                                        this.toolPaths.put("3", p);
                                    } else {
                                        AGCLogger.debug("ndk tool path" + subDirName);
                                    }
                                });
                            }
                        }
                        return true;
                    }
                }
            }
        } else {
            AGCLogger.error("ndk path is error.");
            return false;
        }
    }

    /**
     * Performs the same scan as the revision 16 to 18 branch of setNdkPath, and returns true
     * unless the toolchains folder cannot be listed.
     */
    private boolean loadToolchains(String ndkPath) {
        File[] toolchains = (new File(ndkPath + "/toolchains")).listFiles();
        if (toolchains == null) {
            AGCLogger.error(String.format(Locale.ENGLISH,"list %s/toolchains failed", ndkPath));
            return false;
        }
        // Reset only after the listing succeeded, so a failure leaves the previous map in place,
        // as in setNdkPath.
        this.toolPaths = new HashMap<>();
        for (int i = 0; i < toolchains.length; i++) {
            if (!toolchains[i].isDirectory()) {
                continue;
            }
            String subDirName = toolchains[i].getName();
            if (!subDirName.startsWith("aarch64") 
                && !subDirName.startsWith("arm") 
                && !subDirName.startsWith("x86_64")
                && !subDirName.startsWith("x86")) {
                continue;
            }
            Path binPath = Paths.get(ndkPath + "/toolchains", subDirName, "prebuilt", "windows-x86_64", "bin");
            if(binPath != null) {
                FileFinder finder = new FileFinder(binPath.toString(), (file) -> {
                    return file.getName().contains("addr2line");
                });
                finder.find().forEach((item) -> {
                    Path p = Paths.get(item);
                    if (subDirName.startsWith("aarch64")) {
                        this.toolPaths.put("183", p);
                    } else if (subDirName.startsWith("arm")) {
                        this.toolPaths.put("40", p);
                    } else if (subDirName.startsWith("x86_64")) {
                        this.toolPaths.put("62", p);
                    } else if (subDirName.startsWith("x86")) {
                        this.toolPaths.put("3", p);
                    } else {
                        AGCLogger.debug("ndk tool path" + subDirName);
                    }

                });
            }
        }

        return true;
    }

    static {
        instance = new Addr2lineLocator();
        byte[] nl = new byte[1];
        nl[0] = (byte)10;
        NEWLINE = nl;
    }
}
