/*
 * Error value for an atom whose size is below the minimum header size; kind records which
 * constructor ran, and toString prints the fields only for kind 0.
 */
package unnamed;

public final class AtomSizeTooSmall implements AtomError {
    public final int kind;
    public int type;
    public long size;
    public int minHeaderSize;

    public AtomSizeTooSmall(int type, long size, int minHeaderSize) {
        this.kind = 0;
        this.type = type;
        this.size = size;
        this.minHeaderSize = minHeaderSize;
    }

    public AtomSizeTooSmall() {
        this.kind = 1;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return "AtomSizeTooSmall{type=" + Mp4Reader.atomTypeName(this.type) + ", size=" + this.size + ", minHeaderSize=" + this.minHeaderSize + "}";
            default:
                // The no-argument form, kind 1, falls back to Object's default text.
                return super.toString();
        }
    }
}
