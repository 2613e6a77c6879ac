/*
 * Decodes DWARF line-number programs from a ByteBuffer and appends the code addresses at which
 * rows begin to a SymbolInfo. parse reads the unit header, then the include-directory table, then
 * the file-name table, and then runs the opcode state machine until the end of the unit, in that
 * order, because each step starts where the previous one left the buffer cursor. The state-machine
 * registers, row-tracking fields and entry lists live in the instance and carry over between parse
 * calls. setCompileUnits must be called before parse, since row output looks up function names and
 * declared lines in those units. reset2 starts a new file.
 */
package com.huawei.agconnect.crash.symbol.lib.dwarf;

import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;
import com.huawei.agconnect.crash.symbol.lib.tools.SymbolInfo;
import com.huawei.agconnect.crash.symbol.lib.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 行号表解析器
 */
@SuppressWarnings("all")
public final class LineNumberParser {

    /**
     * Compile units whose functionRanges are scanned linearly by findFunctionName and findLine;
     * the map reference is stored as given by setCompileUnits.
     */
    Map<Integer, CompileUnit> compileUnits;

    /**
     * header info
     */
    private int unitLength;

    /**
     * Chooses the header layout: version 5 and above has address-size and segment-selector bytes,
     * and version 4 and above has the max-ops field.
     */
    private short version;

    private byte addressSize;

    private byte segmentSelectorSize;

    /**
     * Read and logged only; the tables are located by walking bytes after the opcode-length array,
     * not by this length.
     */
    private int headerLength;

    /**
     * Set to 1 for versions below 4; a value of 1 selects the plain address arithmetic for special
     * opcodes.
     */
    private byte maxOpsPerInstruction;

    private byte minInstructionLength;

    private byte defaultIsStmt;

    /**
     * lineBase, lineRange and opcodeBase together decode special opcodes; see the worked example
     * in runProgram.
     */
    private byte lineBase;

    private byte lineRange;

    private byte opcodeBase;

    /**
     * state machine
     */
    private long address;

    /**
     * Reset to 0 whenever the address moves by a nonzero amount, and incremented by Copy.
     */
    private int view;

    private int fileIndex;

    private int line;

    private int column;

    private int isStmt;

    private int basicBlock;

    private byte opIndex;

    private byte epilogueBegin;

    private int isa;

    /**
     * Address of the last recorded row; a new row is recorded only when address passes it, so
     * addresses go into SymbolInfo in increasing order within a run.
     */
    private long lastAddress;

    /**
     * Line attached to lastAddress when a row is logged.
     */
    private int lastLine;

    /**
     * While false, the next set-address opcode seeds lastAddress and records it; reset2 clears it.
     */
    private boolean addressSet;

    /**
     * Absolute buffer position where the current program ends, accumulated by parseHeader. It
     * equals the true end only when units are parsed back to back from position 0 after reset2:
     * unit lengths 0x100 then 0x80 give 0x104, then 0x188.
     */
    private int programEnd;

    /**
     * Standard opcodes
     */
    private final byte STANDARD_OPCODE_BASE = 0;
    /**
     * Standard opcode numbers as defined by DWARF; opcode 0 (the base) introduces an extended
     * opcode.
     */
    private final byte STANDARD_OPCODE_COPY = 1;
    private final byte STANDARD_OPCODE_ADVANCE_PC = 2;
    private final byte STANDARD_OPCODE_ADVANCE_LINE = 3;
    private final byte STANDARD_OPCODE_SET_FILE = 4;
    private final byte STANDARD_OPCODE_SET_COLUMN = 5;
    private final byte STANDARD_OPCODE_NEGATE_STMT = 6;
    private final byte STANDARD_OPCODE_BASIC_BLOCK = 7;
    private final byte STANDARD_OPCODE_ADVANCE_CONST_PC = 8;
    private final byte STANDARD_OPCODE_FIXED_ADVANCE_PC = 9;
    private final byte STANDARD_OPCODE_PROLOGUE_END = 10;
    private final byte STANDARD_OPCODE_EPILOGUE_BEGIN = 11;
    private final byte STANDARD_OPCODE_SET_ISA = 12;

    /**
     * Extended opcodes
     */
    private final byte EXTENDED_OPCODE_END_SEQUENCE = 1;
    /**
     * Sub-opcodes that follow an opcode 0 and its LEB128 length.
     */
    private final byte EXTENDED_OPCODE_SET_ADDRESS = 2;
    private final byte EXTENDED_OPCODE_DEFINED_FILE = 3;
    private final byte EXTENDED_OPCODE_SET_DISCRIMINATOR = 4;

    /**
     * 行号信息表项
     */
    private List<FileEntry> fileEntries = new ArrayList<>();
    /**
     * Neither list is cleared by reset2, so entries from every parsed unit accumulate, and indexes
     * restart at 1 in each unit.
     */
    private List<DirEntry> dirEntries= new ArrayList<>();

    /**
     * 根据地址查找函数名
     *
     * @param address 地址值
     * @return 函数名的字符串
     */
    private String findFunctionName(long address) {
        // Returns the name of the first range, across all units, whose half-open span [lowPc,
        // lowPc + length) contains address and whose name is non-null. For example, lowPc 0x1000
        // with length 0x20 covers 0x1000 to 0x101f. Returns null when nothing matches.
        String funcName = null;
        for (CompileUnit unit : compileUnits.values()) {
            for (FunctionRange func : unit.functionRanges) {
                if (address >= func.lowPc && address < func.lowPc + func.length) {
                    funcName = func.name;
                    if (funcName != null) {
                        break;
                    }
                }
            }
            if (funcName != null) {
                break;
            }
        }

        return funcName;
    }

    /**
     * 重置状态机
     *
     * @param defaultIsStmt 默认是语句
     */
    private void resetState(int defaultIsStmt) {
        // Sets the DWARF initial register values; lastAddress, lastLine and addressSet are kept,
        // so row tracking continues across sequences.
        address = 0;
        view = 0;
        fileIndex = 1;
        line = 1;
        column = 0;
        isStmt = defaultIsStmt;
        basicBlock = 0;
        opIndex = 0;
        epilogueBegin = 0;
        isa = 0;
    }

    /**
     * 解析header部分
     *
     * @param buffer 从指定位置开始解析
     */
    private void parseHeader(ByteBuffer buffer) {
        BufferUtils.checkBuffer(buffer, 32);
        // The unit length does not include the unit length field itself.
        unitLength = buffer.getInt();
        version = buffer.getShort();
        if (version >= 5) {
            addressSize = buffer.get();
            segmentSelectorSize = buffer.get();
        }
        // Unit length and header length are read as 4-byte ints, which is the 32-bit DWARF format.
        headerLength = buffer.getInt();
        if (version >= 4) {
            maxOpsPerInstruction = buffer.get();
        } else {
            maxOpsPerInstruction = 1;
        }
        minInstructionLength = buffer.get();
        defaultIsStmt = buffer.get();
        lineBase = buffer.get();
        lineRange = buffer.get();
        opcodeBase = buffer.get();
        // The 4 added covers the unit-length field itself, so the sum is the offset just past this
        // unit.
        programEnd += unitLength + 4;
        AGCLogger.debug("DebugLine  len:" + unitLength + " " + version + " " + headerLength
                + " " + maxOpsPerInstruction + " " + minInstructionLength + " " + defaultIsStmt
                + " " + lineBase + " " + lineRange + " " + opcodeBase);

        // The standard_opcode_lengths array has opcodeBase - 1 bytes; they are read to advance the
        // cursor and are only logged. With opcodeBase 13, this consumes 12 bytes.
        for (int i = 1; i < opcodeBase; i++) {
            AGCLogger.debug("Opcode:" + (i) + " has " + buffer.get() + " args ");
        }

        // Starts the program from the initial register values taken from this header.
        resetState(defaultIsStmt);
    }


    /**
     * 根据地址查找代码行
     *
     * @param address 程序运行的地址
     * @return 代码行号
     */
    private int findLine(long address) {
        // Returns the declLine of the first containing range with a nonzero declLine, or 0 when
        // none matches; it uses the same half-open range test as findFunctionName.
        int declLine = 0;
        for (CompileUnit unit : compileUnits.values()) {
            for (FunctionRange func : unit.functionRanges) {
                if (address >= func.lowPc && address < func.lowPc + func.length) {
                    declLine = func.declLine;
                    if (declLine != 0) {
                        break;
                    }
                }
            }
            if (declLine != 0) {
                break;
            }
        }

        return declLine;
    }

    /**
     * 根据文件序号获取文件路径
     *
     * @param fileIndex 文件序号
     * @return dir + "\\" + fileName
     */
    private String getFilePath(int fileIndex) {
        // Defaults to directory 1 when no file entry has the index. The file loop stops at the
        // first match, which is the earliest unit's entry.
        String fileName = null;
        int fileDirIndex = 1;
        for (FileEntry file : fileEntries) {
            if (file.index == fileIndex) {
                fileDirIndex = file.dirIndex;
                fileName = file.name;
                break;
            }
        }
        String fileDir = null;
        // No break here, so the last directory with a matching index wins, which is the most
        // recently parsed unit's entry.
        for (DirEntry dir : dirEntries) {
            if (dir.index == fileDirIndex) {
                fileDir = dir.name;
            }
        }
        // Joins with a backslash, and returns null if either the file or the directory was not
        // found.
        if (fileName != null && fileDir != null) {
            return fileDir + "\\" + fileName;
        }
        return null;
    }

    /**
     * 按常量推进地址
     */
    private void advanceConstPc() {
        // Address advance of special opcode 255. With opcodeBase 13 and lineRange 14, 242 / 14
        // gives 17, and with minInstructionLength 4 that is an advance of 68.
        int addrAdvance = (255 - opcodeBase) / lineRange;
        if (maxOpsPerInstruction != 0) {
            addrAdvance = addrAdvance * minInstructionLength;
            address += addrAdvance;
            if (addrAdvance != 0) {
                view = 0;
            }
            AGCLogger.debug("Advance PC by constant " + addrAdvance + " to 0x"
                    + Long.toHexString(address));
        } else {
            long opAdvance = (opIndex + addrAdvance) / maxOpsPerInstruction * minInstructionLength;
            address += opAdvance;
            opIndex = (byte) ((opIndex + addrAdvance) % maxOpsPerInstruction);
            if (opAdvance != 0) {
                view = 0;
            }
            AGCLogger.debug("Advance PC by constant " + addrAdvance + " to 0x"
                    + Long.toHexString(address) + "[" + opIndex + "]");
        }
    }

    /**
     * 解析目录表
     *
     * @param buffer 解析目录表的位置
     */
    private void parseDirectoryTable(ByteBuffer buffer) {
        AGCLogger.debug("The Directory Table (offset 0x" + Integer.toHexString(buffer.position()) + "):");
        StringBuilder name = new StringBuilder();
        // Entries are NUL-terminated strings numbered from 1. A second NUL in a row ends the
        // table, and a NUL in first place is an empty table. reset2 does not clear this list, so
        // entries from earlier units stay in it.
        int dirIndex = 0;
        while (buffer.remaining() > 0) {

            // Each byte becomes one char, so names are handled byte by byte and multibyte UTF-8 is
            // not combined.
            char value = (char) buffer.get();
            if (value == '\0' && name.length() == 0) {
                break;
            }
            // The terminating NUL is appended before the check, so each stored name keeps it as
            // its last character.
            name.append(value);
            if (value != '\0') {
                continue;
            }

            dirIndex++;

            DirEntry dir = new DirEntry();
            dir.index = dirIndex;
            dir.name = name.toString();

            dirEntries.add(dir);

            AGCLogger.debug("dir " + dirIndex + " " + name.toString());
            name.delete(0, name.toString().length());

            ((Buffer) buffer).mark();
            // Peeks one byte: a NUL ends the table and is consumed, and anything else is rewound
            // so it starts the next name.
            char temp = (char) buffer.get();
            if (temp == '\0') {
                break;
            } else {
                ((Buffer) buffer).reset();
            }
        }
    }


    private void runProgram(ByteBuffer buffer, SymbolInfo symbolInfo) {
        // Stops at the end of the unit (programEnd) or of the buffer, whichever comes first.
        while (buffer.hasRemaining() && buffer.position() < programEnd) {
            short opcode = CompileUnit.readUnsignedByte(buffer);
            // Opcodes below opcodeBase are standard or extended, and the rest are special opcodes.
            if (opcode < opcodeBase) {
                switch (opcode) {
                    case STANDARD_OPCODE_BASE:
                        parseExtendedOpcode(buffer, symbolInfo);
                        break;
                    case STANDARD_OPCODE_COPY:
                        AGCLogger.debug(" Copy");
                        // Copy only bumps view; it records no address.
                        if (view != 0) {
                            AGCLogger.debug(" view " + view);
                        }
                        view++;
                        break;
                    case STANDARD_OPCODE_ADVANCE_PC:
                        parseAdvancePc(buffer, symbolInfo);
                        break;
                    case STANDARD_OPCODE_ADVANCE_LINE:
                        // The operand is a signed LEB128, so the line can move backwards.
                        int advanceValue = Leb128.readSigned(buffer);
                        line += advanceValue;
                        AGCLogger.debug(" Advance Line by " + advanceValue + " to " + line);
                        // Records a row once the address has moved past the last recorded one: the
                        // new address goes into SymbolInfo, and the span from lastAddress is
                        // logged with lastLine.
                        if (lastAddress < address) {
                            String fileName = getFilePath(findLine(lastAddress));
                            String functionName = findFunctionName(lastAddress);
                            symbolInfo.getAddresses().add(address);
                            AGCLogger.debug(new StringBuilder()
                                    .append(Long.toHexString(lastAddress))
                                    .append(" ")
                                    .append(Long.toHexString(address))
                                    .append("    ")
                                    .append(functionName)
                                    .append("    ")
                                    .append(fileName)
                                    .append(" ")
                                    .append(lastLine)
                                    .toString());
                            lastAddress = address;
                            // Here lastLine moves only together with lastAddress.
                            lastLine = line;
                        }
                        break;

                    case STANDARD_OPCODE_SET_FILE:
                        fileIndex = (int) Leb128.readUnsigned(buffer);
                        AGCLogger.debug("Set File Name to entry " + fileIndex +
                                " in the File Name Table");
                        break;
                    case STANDARD_OPCODE_SET_COLUMN:
                        column = (int) Leb128.readUnsigned(buffer);
                        AGCLogger.debug("Set column to " + column);
                        break;
                    case STANDARD_OPCODE_NEGATE_STMT:
                        isStmt = isStmt == 0 ? 1 : 0;
                        AGCLogger.debug("Set is_stmt to " + isStmt);
                        break;
                    case STANDARD_OPCODE_BASIC_BLOCK:
                        AGCLogger.debug("Set basic block");
                        basicBlock = 1;
                        break;
                    case STANDARD_OPCODE_ADVANCE_CONST_PC:
                        // Same computation as advanceConstPc: with opcodeBase 13, lineRange 14 and
                        // minInstructionLength 1, the address advances by 17.
                        int adjusted = 255 - opcodeBase;
                        int addrAdvance = adjusted / lineRange;
                        if (maxOpsPerInstruction != 0) {
                            addrAdvance = addrAdvance * minInstructionLength;
                            address += addrAdvance;
                            if (addrAdvance != 0) {
                                view = 0;
                            }
                            AGCLogger.debug("Advance PC by constant " + addrAdvance + " to 0x"
                                    + Long.toHexString(address));
                        } else {
                            long opAdvance = (opIndex + addrAdvance) / maxOpsPerInstruction * minInstructionLength;
                            address += opAdvance;
                            opIndex = (byte) ((opIndex + addrAdvance) % maxOpsPerInstruction);
                            if (opAdvance != 0) {
                                view = 0;
                            }
                            AGCLogger.debug("Advance PC by constant " + addrAdvance + " to 0x"
                                    + Long.toHexString(address) + "[" + opIndex + "]");
                        }
                        break;
                    case STANDARD_OPCODE_FIXED_ADVANCE_PC:
                        // Adds the unsigned 2-byte operand to address as is, without
                        // minInstructionLength.
                        address += buffer.getShort() & 0xFFFF;
                        break;
                    case STANDARD_OPCODE_PROLOGUE_END:
                        // Only logged; no register holds prologue or epilogue state.
                        AGCLogger.debug(" Set prologue_end to true");
                        break;
                    case STANDARD_OPCODE_EPILOGUE_BEGIN:
                        AGCLogger.debug(" Set epilogue_begin to true");
                        break;
                    case STANDARD_OPCODE_SET_ISA:
                        // The operand is read to keep the cursor on the next opcode; the isa field
                        // is not updated.
                        int setIsa = (int) Leb128.readUnsigned(buffer);
                        AGCLogger.debug(" Set ISA to" + setIsa);
                        break;
                    default:
                        AGCLogger.debug(" Unknown opcode " + opcode + " with operands");
                }
            } else {
                // Example with opcodeBase 13, lineBase -5, lineRange 14 and opcode 75: adjust is
                // 62, addrAdvance 62 / 14 = 4, and lineAdvance -5 + 62 % 14 = 1, so with
                // minInstructionLength 1 the address moves by 4 and the line by 1.
                int adjust = opcode - opcodeBase;
                int addrAdvance = adjust / lineRange;
                int lineAdvance = lineBase + (adjust % lineRange);
                line += lineAdvance;
                if (maxOpsPerInstruction == 1) {
                    addrAdvance *= minInstructionLength;
                    address += addrAdvance;
                    if (addrAdvance != 0) {
                        view = 0;
                    }
                    AGCLogger.debug("Special opcode " + adjust + ":"
                            + " advance Address by " + addrAdvance
                            + " to 0x" + Long.toHexString(address)
                            + " and Line by  " + lineAdvance + " to " + line);
                } else {
                    // VLIW form: with maxOps 2, opIndex 1 and addrAdvance 3, the total 4 gives 2
                    // instructions times minInstructionLength, and opIndex becomes 0.
                    long opAdvance = (opIndex + addrAdvance) / maxOpsPerInstruction * minInstructionLength;
                    address += opAdvance;
                    opIndex = (byte) ((opIndex + addrAdvance) % maxOpsPerInstruction);
                    if (opAdvance != 0) {
                        view = 0;
                    }
                    AGCLogger.debug("Special opcode " + adjust + ":"
                            + " advance Address by " + addrAdvance
                            + " to 0x" + Long.toHexString(address) + "[" + opIndex
                            + "] and Line by  " + lineAdvance + " to " + line);
                }
                // Same row recording as for advance-line.
                if (lastAddress < address) {
                    String fileName = getFilePath(findLine(lastAddress));
                    String functionName = findFunctionName(lastAddress);
                    symbolInfo.getAddresses().add(address);
                    AGCLogger.debug(new StringBuilder()
                            .append(Long.toHexString(lastAddress))
                            .append(" ")
                            .append(Long.toHexString(address))
                            .append("    ")
                            .append(functionName)
                            .append("    ")
                            .append(fileName)
                            .append(" ")
                            .append(lastLine)
                            .toString());
                    lastAddress = address;
                }
                // Unlike advance-line, lastLine is updated after every special opcode, even when
                // the address did not move.
                lastLine = line;
            }
        }
    }

    /**
     * 解析文件信息表
     *
     * @param buffer 解析文件信息表
     */
    private void parseFileNameTable(ByteBuffer buffer) {
        AGCLogger.debug("The File Name Table (offset 0x" + Integer.toHexString(buffer.position()) + "):");
        StringBuilder name = new StringBuilder();
        int fileIndex = 0;
        while (buffer.remaining() > 0) {
            char value = (char) buffer.get();
            name.append(value);
            if (value != '\0') {
                continue;
            }

            fileIndex++;
            // The directory index is one signed byte, so it must be below 128 to read correctly.
            byte fileDirIndex = buffer.get();

            FileEntry file = new FileEntry();
            file.index = fileIndex;
            file.dirIndex = fileDirIndex;
            file.name = name.toString();

            fileEntries.add(file);
            AGCLogger.debug("file Entry: " + fileIndex + " dir " + fileDirIndex + " " + file.name);
            name.delete(0, name.toString().length());

            // Consumes exactly two bytes for the modification time and the file length, so each
            // must be a one-byte LEB128.
            buffer.getShort();

            ((Buffer) buffer).mark();
            char temp = (char) buffer.get();
            if (temp == '\0') {
                break;
            } else {
                ((Buffer) buffer).reset();
            }
        }
    }

    private void parseExtendedOpcode(ByteBuffer buffer, SymbolInfo symbolInfo) {
        // The length counts the sub-opcode byte plus its operands.
        int extOpcodeLen = (int) Leb128.readUnsigned(buffer);
        short opCode = CompileUnit.readUnsignedByte(buffer);
        switch (opCode) {
            case EXTENDED_OPCODE_END_SEQUENCE:
                AGCLogger.debug("Extended opcode " + opCode + ": End of Sequence ");
                // Resets the registers for the next sequence; row tracking through lastAddress
                // continues.
                resetState(defaultIsStmt);
                break;

            case EXTENDED_OPCODE_SET_ADDRESS:
                long val;
                // Only logged; decoding goes on with the cases below.
                if (extOpcodeLen > 9) {
                    AGCLogger.error("address op err " + extOpcodeLen);
                }
                // Lengths 9, 5 and 3 mean 8-, 4- and 2-byte addresses read in the buffer's byte
                // order.
                if (extOpcodeLen == 9) {
                    val = buffer.getLong();
                    address = val;
                } else if (extOpcodeLen == 5) {
                    val = buffer.getInt();
                    address = val;
                } else if (extOpcodeLen != 3) {
                    val = 0;
                    long[] encodedValue = new long[extOpcodeLen - 1];
                    for (int i = 0; i < extOpcodeLen - 1; i++) {
                        encodedValue[i] = CompileUnit.readUnsignedByte(buffer);
                        val += encodedValue[i] << 8 * i;
                    }
                    address = val;
                    AGCLogger.warn("address op err " + extOpcodeLen);
                } else {
                    val = buffer.getShort();
                    address = val;
                }
                // A new address starts a fresh view and operation index.
                view = 0;
                opIndex = 0;

                // Only the first set-address since reset2 seeds lastAddress and is recorded; later
                // sequences record rows only once they pass the previous lastAddress.
                if (!addressSet) {
                    lastAddress = address;
                    symbolInfo.getAddresses().add(lastAddress);
                    addressSet = true;
                }
                AGCLogger.debug("Extended opcode " + opCode + ": set Address to 0x"
                        + Long.toHexString(address));
                break;
            case EXTENDED_OPCODE_DEFINED_FILE:
                // 跳过以0结尾的文件名
                while (buffer.get() != 0 && buffer.hasRemaining()) {
                }
                // The three LEB128 operands are read inside the log argument, which is evaluated
                // on every call, so moving or removing this statement would leave them unread.
                AGCLogger.debug("Extended opcode " + opCode + " Dir " + (int) Leb128.readUnsigned(buffer)
                        + " time " + (int) Leb128.readUnsigned(buffer)
                        + " size " + (int) Leb128.readUnsigned(buffer));
                break;
            case EXTENDED_OPCODE_SET_DISCRIMINATOR:
                // Read to advance the cursor; the value is not stored.
                int value = (int) Leb128.readUnsigned(buffer);
                AGCLogger.debug("Extended opcode " + opCode + ": set Discriminator to " + value);
                break;
            default:
                AGCLogger.error("Extended opcode " + opCode);
                // Skips the operands; the length counts the sub-opcode already read.
                ((Buffer) buffer).position(buffer.position() + extOpcodeLen - 1);
        }
    }

    private void parseAdvancePc(ByteBuffer buffer, SymbolInfo symbolInfo) {
        // The operand is unsigned LEB128. With maxOps nonzero, it is scaled by
        // minInstructionLength: 3 with length 4 advances the address by 12.
        int operationAdvance = (int) Leb128.readUnsigned(buffer);
        int addrAdvance = 0;
        if (maxOpsPerInstruction == 0) {
            addrAdvance = (opIndex + operationAdvance) / maxOpsPerInstruction * minInstructionLength;
            address += addrAdvance;
            opIndex = (byte) ((opIndex + operationAdvance) % maxOpsPerInstruction);
            if (addrAdvance != 0) {
                view = 0;
            }
            AGCLogger.debug("Advance PC by " + operationAdvance + " to 0x"
                    + Long.toHexString(address) + "[" + opIndex + "]");
        } else {
            addrAdvance = operationAdvance * minInstructionLength;
            address += addrAdvance;
            if (addrAdvance != 0) {
                view = 0;
            }
            AGCLogger.debug("Advance PC by " + addrAdvance + " to 0x"
                    + Long.toHexString(address));
        }

        // Records the address but, unlike the other row points, neither logs the row nor updates
        // lastLine.
        if (lastAddress < address) {
            symbolInfo.getAddresses().add(address);
            lastAddress = address;
        }
    }

    /**
     * 在打开so文件时，需要复位
     */
    public final void reset2() {
        // Clears only addressSet and programEnd, so the next file's units count from offset 0. The
        // directory and file lists, lastAddress and compileUnits are kept.
        addressSet = false;
        programEnd = 0;
    }

    /**
     * 入口解析
     *
     * @param buffer 需要解析的buffer
     */
    public final void parse(ByteBuffer buffer, SymbolInfo symbolInfo) {
        // The order is required: the header sets programEnd and the opcode parameters, and each
        // table starts where the previous one left the cursor. Repeated calls parse consecutive
        // units.
        parseHeader(buffer);
        parseDirectoryTable(buffer);
        parseFileNameTable(buffer);
        runProgram(buffer, symbolInfo);
    }

    public final void setCompileUnits(Map<Integer, CompileUnit> compileUnits) {
        this.compileUnits = compileUnits;
    }
}
