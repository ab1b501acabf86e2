package at.cyveto.elba_common;

/**
 * Gemeinsame Konstanten der Programme.
 */
public final class CommonConstants {

    /** Ein Bit in einem Flag-Wert. */
    public static final class BitFlag {
        private final int mask;

        /**
         * A mask of 0 is never set.
         */
        public BitFlag(final int mask) {
            this.mask = mask;
        }

        /** @return true, wenn das Bit in value gesetzt ist */
        public boolean isSet(final int value) {
            // True as soon as any bit of the mask is in value, e.g. INSTALLER_FLAG with value
            // 0x03.
            return (value & mask) != 0;
        }
    }

    /** Bankinstitut wird im Installer angeboten */
    public static final BitFlag INSTALLER_FLAG = new BitFlag(0x01);

    private CommonConstants() {
    }
}
