package unnamed;

public final class Mp4Reader {
    private Mp4Reader() {}

    /** An atom type as its four characters: 0x6d6f6f76 is "moov". */
    public static String atomTypeName(int type) {
        return new String(new char[] {(char) ((type >> 24) & 0xff), (char) ((type >> 16) & 0xff), (char) ((type >> 8) & 0xff),
                (char) (type & 0xff)});
    }
}
