/*
 * Collects a frame that may arrive over several chunks into a fixed 4096-byte buffer. A chunk that
 * starts with the start byte discards earlier data and opens the frame, a chunk that ends with the
 * end byte closes it, and the bytes between are appended. getBuffer and getContent then return
 * what has been collected, until reset or the next start byte.
 */
package com.valrario.globalapp.service.bike.device.utils;

/**
 * 解析包 ，开始{@link #parse(byte[], int)}，如果返回true，解析完成，
 * 使用{@link #getBuffer()}获取内容，
 * 使用{@link #getContent()}获得字符串内容
 *
 */
public class Packet {

    private static final int MAX_LENGTH = 0x1000;

    private String content;
    private byte start;
    private byte end;

    /**
     * Both flags are cleared only by reset, which parse also runs on a new start byte or on
     * overflow.
     */
    private boolean findHead;
    private boolean findTail;

    private int readSize;

    private byte[] buffer;
    private byte[] packet;

    public Packet(byte start, byte end){
        this.start = start;
        this.end = end;
        buffer = new byte[MAX_LENGTH];
        reset();
    }

    public boolean parse(byte[] buff, int len) {

        int index = 0;

        // Chunks that come before any start byte are dropped, because nothing is copied while
        // findHead is false.
        if (start == buff[0]) {
            reset();
            findHead = true;
            index = 1;
        }

        if(end == buff[len-1]){
            len -= 1;
            if(findHead){
                findTail = true;
            }
        }

        if (findHead) {
            // Overflow drops the whole frame: with 4090 bytes held and 10 new ones, 10 > 6, so the
            // packet resets and returns false.
            if (len - index > buffer.length - readSize) {
                reset();
                return false;
            }
            for (; index < len; index++) {
                buffer[readSize++] = buff[index];
            }
        }

        return findTail;
    }

    public void reset() {
        readSize = 0;
        content = null;
        findHead = false;
        findTail = false;
    }

    public byte[] getBuffer() {
        byte[] bytes = new byte[readSize];
        System.arraycopy(buffer, 0, bytes, 0, readSize);
        return bytes;
    }

    public String getContent() {
        if (content == null) {
            // Decoded with the platform default charset and cached until reset clears it.
            content = new String(buffer, 0, readSize);
        }
        return content;
    }


}
