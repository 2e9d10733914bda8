package com.netease.nimlib.biz.response;

import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.marshal.Unpack;

/**
 * Splits a reply into its header and the body left to read.
 */
public class ResponseParser {
    public static class ParsedResponse {
        public PacketHeader header;
        public Unpack body;

        @Override
        public String toString() {
            return "ParsedResponse{" + header + ", " + body + '}';
        }
    }
}
