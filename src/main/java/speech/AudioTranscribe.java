package speech;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class AudioTranscribe {
    static final Descriptors.Descriptor internal_static_AudioRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_AudioRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_AudioResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_AudioResponse_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {
                "\n\u0015audioTranscribe.proto\"|\n\fAudioRequest\u0012\u0012\n\nrequest_id\u0018\u0001 \u0001(\t\u0012\u0011\n\taudio_url\u0018\u0002 \u0001(\t\u0012\u0014\n\faudio_format\u0018\u0003 \u0001(\t\u0012\u0010\n\bduration\u0018\u0004 \u0001(\u0005\u0012\u000e\n\u0006msg_id\u0018\u0005 \u0001(\t\u0012\r\n\u0005token\u0018\u0006 \u0001(\t\"\u0094\u0001\n\rAudioResponse\u0012\u0012\n\nrequest_id\u0018\u0001 \u0001(\t\u0012\u0017\n\u000ffixed_sentences\u0018\u0002 \u0003(\t\u0012\u0018\n\u0010pending_sentence\u0018\u0003 \u0001(\t\u0012\f\n\u0004code\u0018\u0004 \u0001(\u0005\u0012\u0011\n\tcompleted\u0018\u0005 \u0001(\b\u0012\u000b\n\u0003msg\u0018\u0006 \u0001(\t\u0012\u000e\n\u0006msg_id\u0018\u0007 \u0001(\tB\n\n\u0006speechP\u0001b\u0006proto3"
        };
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0]);
        internal_static_AudioRequest_descriptor = getDescriptor().getMessageTypes().get(0);
        String[] requestFieldNames = new String[]{"RequestId", "AudioUrl", "AudioFormat", "Duration", "MsgId", "Token"};
        internal_static_AudioRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_AudioRequest_descriptor, requestFieldNames);
        internal_static_AudioResponse_descriptor = getDescriptor().getMessageTypes().get(1);
        String[] responseFieldNames = new String[]{"RequestId", "FixedSentences", "PendingSentence", "Code", "Completed", "Msg", "MsgId"};
        internal_static_AudioResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_AudioResponse_descriptor, responseFieldNames);
    }

    private AudioTranscribe() {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}
