/*
 * Holds one web message payload, either a string or a byte array, together with optional ports.
 * dataType records which kind it is: 0 for string, 1 for bytes. getText checks that type and
 * throws IllegalStateException on a bytes message, while getPorts returns the ports with no check.
 */
package web.messaging;

import java.util.Objects;

public class MessageData {
    private final String text;
    private final byte[] bytes;
    private final MessagePortSource[] ports;
    private final int dataType;

    public MessageData(String text, MessagePortSource[] ports) {
        this.text = text;
        this.bytes = null;
        this.ports = ports;
        dataType = 0;
    }

    /**
     * Example: getText on a bytes message fails with "ArrayBuffer expected, but got String".
     */
    private void checkType(int type) {
        if (type != dataType) {
            throw new IllegalStateException("Wrong data accessor type detected. " +
                    typeName(dataType) +
                    " expected, but got " +
                    typeName(type));
        }
    }

    private String typeName(int type) {

        return switch (type) {
            case 0 -> "String";
            case 1 -> "ArrayBuffer";
            default -> "Unknown";
        };
    }

    public String getText() {
        checkType(0);
        return text;
    }

    public MessagePortSource[] getPorts() {
        return ports;
    }

    /**
     * Null bytes throw NullPointerException here, while the text constructor accepts null text.
     */
    public MessageData(byte[] bytes, MessagePortSource[] ports) {
        Objects.requireNonNull(bytes);
        this.bytes = bytes;
        this.text = null;
        this.ports = ports;
        dataType = 1;
    }
}
