package app.messaging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;

/** Encodes a MessagingRegistry: the log extension it carries, as field 1. */
final class ControlItem {
    static final FieldDescriptor EXTENSION = FieldDescriptor.builder("messagingClientEventExtension").withProperty(AtProtobuf.builder().tag(1).build()).build();

    static final ObjectEncoder<Object> FACTORY = (value, context) -> context.add(EXTENSION, ((MessagingRegistry) value).getExtension());

    private ControlItem() {
    }
}
