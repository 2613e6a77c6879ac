/*
 * Writes one symbol table per SymbolInfo as a UTF-8 text file in outputDir and reports the outcome
 * as a status code. write builds the file name from the name, arch and uuid. It then writes a
 * six-line header of "Key:value" fields, followed by a "SymbolTable:" marker and each symbol on
 * its own line.
 */
package com.huawei.agconnect.crash.symbol.lib.tools;

import com.huawei.agconnect.crash.symbol.lib.SymbolWriter;
import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public final class FileSymbolTableWriter implements SymbolWriter {
    private static final String symbolTablePrefix = "symbol_table_";
    private static final String separator = "_";
    private static final String extension = ".txt";
    /**
     * Joined with the built file name. The directory is neither checked nor created here, so a
     * missing one shows up as status 2 from write.
     */
    private String outputDir;

    public FileSymbolTableWriter(String dir) {
        this.outputDir = dir;
    }

    /**
     * Each symbol ends with bw.newLine(), the platform separator, which matches the
     * System.lineSeparator() used for the header and the marker.
     */
    private static void writeLines(BufferedWriter bw, SymbolInfo symbolInfo) throws IOException {
        bw.write("SymbolTable:" + System.lineSeparator());
        Stream<String> st = symbolInfo.getSymbols().stream();
        // The lambda cannot throw IOException, so a failed line is logged and rethrown unchecked,
        // which ends the output; write then returns 3.
        st.forEach((item) -> {
            try {
                bw.write(item);
                bw.newLine();
            } catch (IOException e) {
                AGCLogger.error("write lines exception: " + e.getMessage());
                throw new UncheckedIOException(e);
            }

        });
    }

    /**
     * For example, name "libx.so", arch "arm64" and uuid "ab12" give
     * "symbol_table_libx.so_arm64_ab12.txt"; a null field appears as "null" in the name.
     */
    private static String buildFileName(SymbolInfo symbolInfo) throws FileNotFoundException {
        StringBuilder buffer = new StringBuilder(symbolTablePrefix);
        buffer.append(symbolInfo.getName())
                .append(separator)
                .append(symbolInfo.getArch())
                .append(separator)
                .append(symbolInfo.getUuid())
                .append(extension);
        return buffer.toString();
    }

    /**
     * Six lines in the fixed order File, Arch, Format, Version, UUID, BuildTime, each a key, a
     * colon and the value with no space between.
     */
    private static String buildHeader(SymbolInfo symbolInfo) {
        StringBuilder buffer = new StringBuilder("File:");
        buffer.append(symbolInfo.getFile()).append(System.lineSeparator())
                .append("Arch:").append(symbolInfo.getArch()).append(System.lineSeparator())
                .append("Format:").append(symbolInfo.getFormat()).append(System.lineSeparator())
                .append("Version:").append(symbolInfo.getVersion()).append(System.lineSeparator())
                .append("UUID:").append(symbolInfo.getUuid()).append(System.lineSeparator())
                .append("BuildTime:").append(symbolInfo.getBuildTime()).append(System.lineSeparator());
        return buffer.toString();
    }

    /**
     * Returns 0 on success, 2 on FileNotFoundException or NoSuchFileException (e.g. a missing
     * outputDir) and 3 on any other IOException, including one while writing a line or closing.
     * The subclass catch must stay first. An existing file with the same name is truncated and
     * overwritten.
     */
    @Override
    public final int write(SymbolInfo symbolInfo) {
        BufferedWriter bw = null;

        int result;
        try {
            Path fileToWrite = Paths.get(this.outputDir, buildFileName(symbolInfo));
            // Opens with the default options, which create the file or truncate an existing one. A
            // missing outputDir throws NoSuchFileException here.
            bw = Files.newBufferedWriter(fileToWrite, StandardCharsets.UTF_8);
            bw.write(buildHeader(symbolInfo));
            bw.flush();
            writeLines(bw, symbolInfo);
            AGCLogger.debug("write symbol in file: " + fileToWrite.toString());
            result = 0;
        } catch (FileNotFoundException | NoSuchFileException e) {
            result = 2;
            return result;
        } catch (IOException | UncheckedIOException e) {
            AGCLogger.error("write file exception: " + e.getMessage());
            result = 3;
            return result;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    AGCLogger.error("close io error: " + e.getMessage());
                    result = 3;
                }
            }

        }

        return result;
    }
}
