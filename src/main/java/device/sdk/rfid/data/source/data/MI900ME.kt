/*
 * Builds the ASCII command frames for the MI900ME reader. Each frame starts with ">I", then an
 * opcode letter and any arguments separated by spaces. Most frames end with CR alone, but both
 * read variants end with CR LF. Many commands have a second overload that appends one more
 * argument, a mask or tag data, after a space.
 */
package device.sdk.rfid.data.source.data

import device.sdk.rfid.data.enums.value.Config

class MI900ME {
    companion object {
        fun inventory() = ">I0f\r".toByteArray()
        /**
         * For example, inventory("3000") gives ">I0f 3000\r".
         */
        fun inventory(tagData: String) = ">I0f $tagData\r".toByteArray()
        fun inventorySingle() = ">IER\r".toByteArray()
        /**
         * This is a val, so it is built once and the same array is returned each time, unlike the
         * functions, which build a new array on every call.
         */
        val stop = ">I03\r".toByteArray()

        fun reboot() = ">S0+ reset\r".toByteArray()
        fun regionFrequencies() = ">IED\r".toByteArray()

        fun read(memBank: String, pointer: String, length: String): ByteArray {
            // This form ends with "\r\n" while write ends with "\r" alone; both endings pass
            // through unchanged.
            return (">I0r $memBank $pointer $length\r\n").toByteArray()
        }

        fun read(memBank: String, pointer: String, length: String, mask: String): ByteArray {
            return (">I0r $memBank $pointer $length $mask\r\n").toByteArray()
        }

        fun write(memBank: String, pointer: String, newValue: String): ByteArray {
            return (">I0w $memBank $pointer $newValue\r").toByteArray()
        }

        fun write(memBank: String, pointer: String, newValue: String, mask: String): ByteArray {
            return (">I0w $memBank $pointer $newValue $mask\r").toByteArray()
        }

        fun lock(memoryMask: String, actionMask: String): ByteArray {
            return (">I0l $memoryMask $actionMask\r").toByteArray()
        }

        fun lock(memoryMask: String, actionMask: String, tagData: String): ByteArray {
            return (">I0l $memoryMask $actionMask $tagData\r").toByteArray()
        }

        fun kill(password: String): ByteArray {
            return (">I0k $password\r").toByteArray()
        }

        fun kill(password: String, tagData: String): ByteArray {
            return (">I0k $password $tagData\r").toByteArray()
        }

        fun getConfig(config: Config): ByteArray {
            // The config's char goes straight after "G" with no space.
            return (">IG${config.char}\r").toByteArray()
        }

        fun setConfig(config: Config, newValue: Any): ByteArray {
            // Here a space separates the config char from the value. If the char were "p",
            // setConfig(config, 30) would give ">ISp 30\r".
            return (">IS${config.char} $newValue\r").toByteArray()
        }

        fun frequency(newValue: Any): ByteArray {
            return (">IEn $newValue\r").toByteArray()
        }

        fun protectModulation(isEnabled: Boolean): ByteArray {
            // Enabled gives ">IEc\r" and disabled gives ">IE3\r".
            return (">IE${if (isEnabled) "c" else "3"}\r").toByteArray()
        }

        fun hopping(isEnabled: Boolean): ByteArray {
            // The flag becomes the last digit: ">IEo1\r" when enabled, ">IEo0\r" when disabled.
            return (">IEo${if (isEnabled) "1" else "0"}\r").toByteArray()
        }

        fun continuousWavePower(newValue: Any): ByteArray {
            return (">IEp $newValue\r").toByteArray()
        }
    }
}
