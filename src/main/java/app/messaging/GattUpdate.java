package app.messaging;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;

import events.EventRecord;

/** Encodes a messaging client event: each of its fields under its own tag. */
final class GattUpdate {
    static final ObjectEncoder<Object> FACTORY = (value, context) -> {
        for (Object item : ((EventRecord) value).fields) {
            EventRecord.Field field = (EventRecord.Field) item;
            if (field.value != null) {
                context.add(FieldDescriptor.builder(field.name).withProperty(AtProtobuf.builder().tag(field.tag).build()).build(), field.value);
            }
        }
    };

    private GattUpdate() {
    }
}
