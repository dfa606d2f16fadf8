package jalnedex;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class TeamMessageReceipt {
    static final Descriptors.Descriptor internal_static_TeamMessageReceiptRequestDto_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_TeamMessageReceiptRequestDto_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_TeamMessageReceiptResponseDto_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_TeamMessageReceiptResponseDto_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_TeamMessageReceiptResponseMap_TeamMessageReceiptResponseMapEntry_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_TeamMessageReceiptResponseMap_TeamMessageReceiptResponseMapEntry_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_TeamMessageReceiptResponseMap_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_TeamMessageReceiptResponseMap_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_TeamMessageReceiptSaveListRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_TeamMessageReceiptSaveListRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_TeamMessageReceiptSaveListResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_TeamMessageReceiptSaveListResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_TeamMessageReceiptSaveRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_TeamMessageReceiptSaveRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_TeamMessageReceiptDetailRequestDto_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_TeamMessageReceiptDetailRequestDto_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_TeamMessageReceiptDetailResponseDto_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_TeamMessageReceiptDetailResponseDto_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {
                "\n\u0018teamMessageReceipt.proto\"a\n!TeamMessageReceiptSaveListRequest\u0012<\n\u0014message_receipt_list\u0018\u0001 \u0003" +
                        "(\u000b2\u001e.TeamMessageReceiptSaveRequest\"r\n\u001dTeamMessageReceiptSaveRequest\u0012\u0012\n\nteam_im_id\u0018\u0001 \u0001(\t\u0012\u0012\n\nmess" +
                        "age_id\u0018\u0002 \u0001(\t\u0012\u0013\n\u000bfrom_imCode\u0018\u0003 \u0001(\t\u0012\u0014\n\freceipt_time\u0018\u0004 \u0001(\u0003\"4\n\"TeamMessag" +
                        "eReceiptSaveListResponse\u0012\u000e\n\u0006status\u0018\u0001 \u0001(\b\"G\n\u001cTeamMessageReceiptRe" +
                        "questDto\u0012\u0012\n\nteam_im_id\u0018\u0001 \u0001(\t\u0012\u0013\n\u000bmessage_ids\u0018\u0002 \u0003(\t\"\u00f3\u0001\n" +
                        "\u001dTeamMessageReceiptResponseMap\u0012l\n!team_message_receipt_response_map\u0018\u0001 \u0003" +
                        "(\u000b2A.TeamMessageReceiptResponseMap.TeamMessageReceiptResponseMapEntry\u001ad\n\"TeamMessageRece" +
                        "iptResponseMapEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012-\n\u0005value\u0018\u0002 \u0001(\u000b2\u001e.TeamMessageReceiptResponseD" +
                        "to:\u00028\u0001\";\n\u001dTeamMessageReceiptResponseDto\u0012\u000b\n\u0003ack\u0018\u0001 \u0001(\u0005\u0012\r\n\u0005total\u0018\u0002" +
                        " \u0001(\u0005\"L\n\"TeamMessageReceiptDetailRequestDto\u0012\u0012\n\nteam_im_id\u0018\u0001 \u0001(\t\u0012\u0012\n" +
                        "\nmessage_id\u0018\u0002 \u0001(\t\"D\n#TeamMessageReceiptDetailResponseDto\u0012\f\n\u0004acks\u0018\u0001 \u0003(\t" +
                        "\u0012\u000f\n\u0007no_acks\u0018\u0002 \u0003(\tB\u0018\n\u0014team_message_receiptP\u0001b\u0006proto3"
        };
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0]);
        internal_static_TeamMessageReceiptSaveListRequest_descriptor = getDescriptor().getMessageTypes().get(0);
        String[] saveListRequestFieldNames = new String[]{"MessageReceiptList"};
        internal_static_TeamMessageReceiptSaveListRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_TeamMessageReceiptSaveListRequest_descriptor, saveListRequestFieldNames);
        internal_static_TeamMessageReceiptSaveRequest_descriptor = getDescriptor().getMessageTypes().get(1);
        String[] saveRequestFieldNames = new String[]{"TeamImId", "MessageId", "FromImCode", "ReceiptTime"};
        internal_static_TeamMessageReceiptSaveRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_TeamMessageReceiptSaveRequest_descriptor, saveRequestFieldNames);
        internal_static_TeamMessageReceiptSaveListResponse_descriptor = getDescriptor().getMessageTypes().get(2);
        String[] saveListResponseFieldNames = new String[]{"Status"};
        internal_static_TeamMessageReceiptSaveListResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_TeamMessageReceiptSaveListResponse_descriptor, saveListResponseFieldNames);
        internal_static_TeamMessageReceiptRequestDto_descriptor = getDescriptor().getMessageTypes().get(3);
        String[] requestDtoFieldNames = new String[]{"TeamImId", "MessageIds"};
        internal_static_TeamMessageReceiptRequestDto_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_TeamMessageReceiptRequestDto_descriptor, requestDtoFieldNames);
        internal_static_TeamMessageReceiptResponseMap_descriptor = getDescriptor().getMessageTypes().get(4);
        String[] responseMapFieldNames = new String[]{"TeamMessageReceiptResponseMap"};
        internal_static_TeamMessageReceiptResponseMap_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_TeamMessageReceiptResponseMap_descriptor, responseMapFieldNames);
        internal_static_TeamMessageReceiptResponseMap_TeamMessageReceiptResponseMapEntry_descriptor =
                internal_static_TeamMessageReceiptResponseMap_descriptor.getNestedTypes().get(0);
        String[] responseMapEntryFieldNames = new String[]{"Key", "Value"};
        internal_static_TeamMessageReceiptResponseMap_TeamMessageReceiptResponseMapEntry_fieldAccessorTable =
                new GeneratedMessageV3.FieldAccessorTable(
                        internal_static_TeamMessageReceiptResponseMap_TeamMessageReceiptResponseMapEntry_descriptor, responseMapEntryFieldNames);
        internal_static_TeamMessageReceiptResponseDto_descriptor = getDescriptor().getMessageTypes().get(5);
        String[] responseDtoFieldNames = new String[]{"Ack", "Total"};
        internal_static_TeamMessageReceiptResponseDto_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_TeamMessageReceiptResponseDto_descriptor, responseDtoFieldNames);
        internal_static_TeamMessageReceiptDetailRequestDto_descriptor = getDescriptor().getMessageTypes().get(6);
        String[] detailRequestDtoFieldNames = new String[]{"TeamImId", "MessageId"};
        internal_static_TeamMessageReceiptDetailRequestDto_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_TeamMessageReceiptDetailRequestDto_descriptor, detailRequestDtoFieldNames);
        internal_static_TeamMessageReceiptDetailResponseDto_descriptor = getDescriptor().getMessageTypes().get(7);
        String[] detailResponseDtoFieldNames = new String[]{"Acks", "NoAcks"};
        internal_static_TeamMessageReceiptDetailResponseDto_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                internal_static_TeamMessageReceiptDetailResponseDto_descriptor, detailResponseDtoFieldNames);
    }

    private TeamMessageReceipt() {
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
