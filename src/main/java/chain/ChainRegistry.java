package chain;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.ProtobufEncoder;

import java.util.Map;

import encoders.Converters;

/**
 * Encodes objects as protobuf: each class by the encoder registered for it, any other by the
 * fallback.
 */
public final class ChainRegistry {
    public final ProtobufEncoder encoder;

    public ChainRegistry(Map objectEncoders, Map valueEncoders, Converters fallback) {
        ProtobufEncoder.Builder builder = ProtobufEncoder.builder();
        for (Object entry : objectEncoders.entrySet()) {
            Map.Entry pair = (Map.Entry) entry;
            builder.registerEncoder((Class) pair.getKey(), (ObjectEncoder) pair.getValue());
        }
        for (Object entry : valueEncoders.entrySet()) {
            Map.Entry pair = (Map.Entry) entry;
            builder.registerEncoder((Class) pair.getKey(), (ValueEncoder) pair.getValue());
        }
        this.encoder = builder.registerFallbackEncoder(fallback).build();
    }

    public byte[] encode(Object value) {
        return this.encoder.encode(value);
    }
}
