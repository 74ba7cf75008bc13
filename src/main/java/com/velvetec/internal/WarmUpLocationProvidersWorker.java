package com.velvetec.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *  This class is an input stream that wraps another input stream and decodes it block by block.
 */
public final class WarmUpLocationProvidersWorker extends FilterInputStream {

    // Block length.
    public final int getCode;

    // Decoded bytes of the current block.
    public byte[] valueOf;

    // Generator state A.
    public long[] values;

    // Generator state B.
    public long[] CancelReason;

    // Index of next byte, and end index.
    public int ClientDeviceConfigListenerNotFoundException, CustomFields;

    // Index of the state word used for the current block.
    public short BuildConfig;

    // Byte read ahead from the wrapped stream.
    public int fromCode;

    public WarmUpLocationProvidersWorker(InputStream inputStream, int keyA, int keyB, short blockSize, int keyC,
                                                         int mask) throws IOException {
        super(inputStream);
        // MAX_VALUE marks "nothing read ahead yet"; InputStream.read only returns 0..255 or -1, so
        // it cannot clash.
        fromCode = Integer.MAX_VALUE;
        // Clamped to 4..8, e.g. 2 gives 4 and 16 gives 8, because each byte of a block uses one
        // 8-bit slice of a 64-bit state word.
        int blockLength = Math.min(Math.max(blockSize, 4), 8);
        getCode = blockLength;
        valueOf = new byte[blockLength];
        values = new long[4];
        CancelReason = new long[4];
        ClientDeviceConfigListenerNotFoundException = getCode;
        CustomFields = getCode;
        values = IntervalWarmUpLocationProvidersWorker.valueOf(keyA ^ mask, getCode ^ mask);
        CancelReason = IntervalWarmUpLocationProvidersWorker.valueOf(keyB ^ mask, keyC ^ mask);
    }

    /**
     * Loads and decodes the next block once the current one is used up.
     * The last block's final byte gives the number of padding bytes.
     * Returns the end index of the valid bytes in the block.
     */
    public final int BuildConfig() throws IOException {
        if (fromCode == Integer.MAX_VALUE) {
            fromCode = in.read();
        }
        if (ClientDeviceConfigListenerNotFoundException == getCode) {
            valueOf[0] = (byte) fromCode;
            // Input must end on a block boundary; a missing or short block throws instead of
            // returning end of stream.
            if (fromCode < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int i = 1;
            int bytesRead;
            do {
                bytesRead = in.read(
                        valueOf, i, getCode - i
                );
                if (bytesRead <= 0) {
                    break;
                }
                i += bytesRead;
            } while (i < getCode);

            if (i < getCode) {
                throw new IllegalStateException("unexpected block size");
            }

            getCode();
            // One byte is read ahead only to learn whether this block is the last; only the last
            // block's final byte is a padding count, e.g. block length 8 with last byte 3 leaves 5
            // valid bytes.
            fromCode = in.read();
            ClientDeviceConfigListenerNotFoundException = 0;
            if (fromCode < 0) {
                CustomFields =
                        getCode - (valueOf[getCode - 1] & 0xFF);
            } else {
                CustomFields = getCode;
            }
        }
        return CustomFields;
    }

    @Override
    public final int available() throws IOException {
        BuildConfig();
        return CustomFields - ClientDeviceConfigListenerNotFoundException;
    }

    /**
     * Advances the generator state and XORs the current block with the selected state word.
     */
    public final void getCode() {
        int i;
        // The new word comes from word BuildConfig plus a carry from word BuildConfig+2, and is
        // stored with its new carry at index BuildConfig+3, all modulo 2147483647.
        long carry = CancelReason[(BuildConfig + 2) % 4];
        long l1 = (values[BuildConfig % 4] * 2147483085L + carry) % 2147483647L;
        i = (BuildConfig + 3) % 4;
        CancelReason[i] = (values[i] * 2147483085L + carry) / 2147483647L;
        values[i] = l1;

        for (int i1 = 0; i1 < getCode; i1++) {
            int l = i1 << 3;
            // Block byte n is XORed with bits 8n..8n+7 of the word, e.g. byte 2 uses bits 16 to
            // 23.
            valueOf[i1] = (byte) (valueOf[i1] ^ ((values[BuildConfig] >> l) & 0xFF));
        }

        BuildConfig = (short) ((BuildConfig + 1) % 4);
    }

    @Override
    public final boolean markSupported() {
        // Decoding advances generator state that is never saved, so a position cannot be returned
        // to.
        return false;
    }

    @Override
    public final int read() throws IOException {
        BuildConfig();
        int i = ClientDeviceConfigListenerNotFoundException;
        if (i >= CustomFields) {
            return -1;
        }
        byte b = valueOf[ClientDeviceConfigListenerNotFoundException];
        ClientDeviceConfigListenerNotFoundException = i + 1;
        return b & 0xff;
    }

    @Override
    public final long skip(long n) throws IOException {
        long i = 0L;
        // Bytes are decoded rather than skipped in the wrapped stream so the generator stays in
        // step with the data.
        while (i < n) {
            if (read() == -1) {
                return i;
            }
            i = 1 + i;
        }
        return i;
    }

    /**
     * Reads byte by byte, loading new blocks as needed, until `len` bytes have been read or the stream ends.
     */
    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        int i = off;
        for (; i < off + len; i++) {
            BuildConfig();
            if (ClientDeviceConfigListenerNotFoundException < CustomFields) {
                byte b1 = valueOf[ClientDeviceConfigListenerNotFoundException];
                ClientDeviceConfigListenerNotFoundException++;
                b[i] = b1;
            } else {
                // Returns the number of bytes copied so far, i - off, or -1 only when none were
                // copied.
                return i == off ? -1 : len - (off + len - i);
            }
        }
        return len;
    }
}
