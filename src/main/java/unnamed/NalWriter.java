/*
 * Collects a run of bytes into a growable byte array, appending only while the recording flag is
 * on. verify turns recording on when its argument equals size and rewinds writePos to just past
 * the prefix. write then appends while recording. rollback trims the last n bytes, stops recording
 * and sets committed. reset clears both flags.
 */
package unnamed;

import java.util.Arrays;

public final class NalWriter {
    public boolean recording;
    public boolean committed;
    public int writePos;
    public int size;
    public Object buffer;

    public NalWriter(int size) {
        this.size = size;
        byte[] bytes = new byte[131];
        buffer = bytes;
        // Buffer begins with the 0x000001 start code prefix.
        bytes[2] = 1;
    }

    public void write(byte[] src, int start, int end) {
        if (!recording) {
            return;
        }
        int len = end - start;
        byte[] buf = (byte[]) this.buffer;
        int bufLength = buf.length;
        int needed = writePos + len;
        // The array grows to twice the length needed, so a series of small writes rarely
        // reallocates. For example, writePos 130 plus 10 bytes on the initial 131-byte array
        // reallocates to 280 bytes.
        if (bufLength < needed) {
            this.buffer = Arrays.copyOf(buf, needed * 2);
        }
        System.arraycopy(src, start, (byte[]) this.buffer, writePos, len);
        writePos += len;
    }

    /**
     * Returns false and changes nothing unless recording. Otherwise it drops the last n written
     * bytes and leaves the committed state set.
     */
    public boolean rollback(int n) {
        if (!recording) {
            return false;
        }
        writePos -= n;
        recording = false;
        committed = true;
        return true;
    }

    public void advance(int n) {
        recording |= n > 0;
        size += n;
    }

    public void reset() {
        recording = false;
        committed = false;
    }

    public void verify(int i) {
        boolean wasRecording = this.recording;
        boolean matches = true;
        // Callers must have stopped recording before calling verify again.
        Preconditions.check(!wasRecording);
        if (i != size) {
            matches = false;
        }
        this.recording = matches;
        if (matches) {
            // Data is written after the 3-byte start code prefix.
            writePos = 3;
            committed = false;
        }
    }

    public NalWriter(InputSource buffer) {
        this.buffer = buffer;
    }
}
