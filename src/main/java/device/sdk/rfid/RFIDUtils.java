package device.sdk.rfid;

import device.sdk.rfid.consts.ResultConst;

import java.util.List;

/**
 * Helpers for formatting reader bytes and result codes, and for building or checking the 16-bit PC
 * word.
 */
public class RFIDUtils {

    public static final String REGEX_HEX = "^[0-9a-fA-F]+$";

    /**
     * Every byte becomes two upper-case hex digits and a trailing space, so {0x0A, -1} gives "0A
     * FF ". An empty array gives "".
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b)).append(" ");
        }
        return hex.toString();
    }

    public static String bytesToHex(List<Byte> data) {
        StringBuilder hex = new StringBuilder();
        for (Byte b : data) {
            hex.append(String.format("%02X", b)).append(" ");
        }
        return hex.toString();
    }

    /**
     * Any code not listed here maps to "FAIL", including ResultConst.FAIL (-1).
     */
    public static String parseResultCode(int resultCode) {
        return switch (resultCode) {
            case ResultConst.SUCCESS -> "SUCCESS";
            case ResultConst.OTHER_ERROR -> "OTHER_ERROR";
            case ResultConst.MEMORY_OVERRUN -> "MEMORY_OVERRUN";
            case ResultConst.MEMORY_LOCKED -> "MEMORY_LOCKED";
            case ResultConst.INSUFFICIENT_POWER -> "INSUFFICIENT_POWER";
            case ResultConst.NON_SPECIFIC_ERROR -> "NON_SPECIFIC_ERROR";
            case ResultConst.OTHER_2_ERROR -> "OTHER_2_ERROR";
            case ResultConst.INVALID_PASSWORD_ERROR -> "INVALID_PASSWORD_ERROR";
            case ResultConst.WRITE_LENGTH_ERROR -> "WRITE_LENGTH_ERROR";
            default -> "FAIL";
        };
    }

    /**
     * Check the PC, if the length of writable data of data is the same as that calculated by PC.
     *
     * @param pc        PC
     * @param writeData The data to be written
     * @return Return true if the check passed
     */
    public static boolean checkPCLength(String pc, String writeData) {
        // 确保 writeData 和 pc 都不为 null 或空
        if (writeData == null || writeData.isEmpty()) {
            System.out.println("Invalid 'writeData': It is null or empty.");
            return false;
        }

        if (pc == null || pc.isEmpty() || pc.length() > 4) {
            System.out.println("Invalid 'pc': It is null, empty or longer than four hex digits.");
            return false;
        }

        // The top five bits of PC hold the length in 16-bit words, and each word is four hex
        // characters of writeData. Example: "3000" is 0011000000000000, whose first five bits are
        // 00110 = 6. Integer division means 24 to 27 characters all pass.
        try {
            // 将整个 PC 转换为二进制表示
            // 将 pc 解析为整数
            int intValue = Integer.parseInt(pc, 16); // 假设 pc 是十六进制表示
            // 将整数转换为二进制字符串，padding 到 16 位
            String pcBinary = String.format("%16s", Integer.toBinaryString(intValue)).replace(' ', '0');

            // 提取前5位二进制并转换为十进制
            int pcLength = Integer.parseInt(pcBinary.substring(0, 5), 2);

            // 计算 writeData 的长度
            int writeDataLength = writeData.length() / 4;

            // 返回布尔结果，直接比较 pcLength 和 writeDataLength
            return pcLength == writeDataLength;
        } catch (NumberFormatException e) {
            // 处理无法解析整数的情况
            System.out.println("Error parsing 'pc' or 'writeData': " + e.getMessage());
            // A non-hex pc ends here and returns false.
            return false;
        }
    }


    /**
     * @param writeData        The data to be written
     * @param umi              UMI
     * @param xi               XI
     * @param toggle           Toggle
     * @param attributeOrAfi  Attribute or AFI
     * @return PC
     */
    public static String calculatePC(String writeData, boolean umi, boolean xi, boolean toggle, String attributeOrAfi) {
        // Errors come back as strings starting "E1" to "E5" instead of exceptions. They contain
        // ':' and are longer than four characters, unlike a valid PC.
        if (writeData == null || writeData.isEmpty()) {
            return "E1: 'writeData', Syntax error";
        }
        if (attributeOrAfi == null || attributeOrAfi.isEmpty()) {
            return "E2: 'attributeOrAfi' Syntax error";
        }

        if (!writeData.matches(REGEX_HEX)) {
            return "E3: 'writeData', Syntax error";
        }
        if (!attributeOrAfi.matches(REGEX_HEX) || attributeOrAfi.replaceFirst("^0+", "").length() > 2) {
            return "E4: 'attributeOrAfi' Syntax error";
        }
        if (writeData.length() % 4 != 0 || writeData.length() > 124) {
            return "E5: 'writeData', Syntax error";
        }

        // Initialize a bit instance
        StringBuilder result = new StringBuilder("0000000000000000");
        // Only 1 to 31 words (4 to 124 hex characters) fit the 5-bit length field.
        int length = writeData.length() / 4;
        String lengthBits = String.format("%5s", Integer.toBinaryString(length)).replace(' ', '0');
        result.replace(0, 5, lengthBits);
        if (umi) {
            result.setCharAt(5, '1');
        }
        if (xi) {
            result.setCharAt(6, '1');
        }
        if (toggle) {
            result.setCharAt(7, '1');
        }
        // 0 to FF, so it fits the low 8 bits.
        int afi = Integer.parseInt(attributeOrAfi, 16);
        String afiBits = String.format("%8s", Integer.toBinaryString(afi)).replace(' ', '0');
        result.replace(8, 16, afiBits);
        // Convert bit result to a 16-bit hexadecimal result
        int pc = Integer.parseInt(result.toString(), 2);
        // Example: 24 hex characters with umi set and AFI "00" give 00110 1 0 0 00000000, which is
        // "3400". The result is padded to four upper-case digits.
        return String.format("%4s", Integer.toHexString(pc)).toUpperCase().replace(' ', '0');
    }
}
