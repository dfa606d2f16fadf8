/*
 * Holds the protobuf schema for the message types Headers, with a nested entry type of Key and
 * Value, LoginRequest, LoginResponse, LogoutResponse, Ping and Pong. The static block parses the
 * embedded descriptor data into a FileDescriptor once, at class load. It then looks up each
 * message type by position and pairs it with a FieldAccessorTable listing its fields' camel-case
 * names. The descriptors and tables are package-private, so only code in the same package reads
 * them; getDescriptor exposes the file descriptor publicly.
 */
package common;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class Common {
  /**
   * Holds only static members and cannot be instantiated.
   */
  private Common() {}
  /**
   * No extensions are declared, so registration adds nothing.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * The full registry is cast to the lite overload, so both forms register the same set of
   * extensions, which is empty.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Each descriptor and table field is final and assigned exactly once in the static block below.
   */
  static final Descriptors.Descriptor
    internal_static_Headers_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_Headers_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_Headers_HeadersEntry_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_Headers_HeadersEntry_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_LoginRequest_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_LoginRequest_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_LoginResponse_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_LoginResponse_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_LogoutResponse_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_LogoutResponse_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_Ping_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_Ping_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_Pong_descriptor;
  static final 
    GeneratedMessageV3.FieldAccessorTable
      internal_static_Pong_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned in the static initializer, which finishes before any caller can reach getDescriptor.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor data split into concatenated literals; it must stay byte-for-byte
    // intact, since the indices below depend on the order of messages in it.
    String[] descriptorData = {
      "\n\014common.proto\"a\n\007Headers\022&\n\007headers\030\001 \003" +
      "(\0132\025.Headers.HeadersEntry\032.\n\014HeadersEntr" +
      "y\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001\"\035\n\014Log" +
      "inRequest\022\r\n\005token\030\001 \001(\t\"\017\n\rLoginRespon" +
      "se\"\020\n\016LogoutResponse\"\031\n\004Ping\022\021\n\ttimestam" +
      "p\030\001 \001(\003\".\n\004Pong\022\021\n\ttimestamp\030\001 \001(\003\022\023\n\013ex" +
      "pire_time\030\002 \001(\003B\n\n\006commonP\001b\006proto3"
    };
    // The empty array means the schema depends on no other descriptor file.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        });
    // Top-level message types are indexed in declaration order, Headers at 0 through Pong at 5;
    // reordering them breaks every lookup below.
    internal_static_Headers_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Names are given in field order; Headers has a single field, so one name.
    internal_static_Headers_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_Headers_descriptor,
        new String[] { "Headers", });
    // Nested types are indexed apart from top-level ones; HeadersEntry is the first nested type of
    // Headers.
    internal_static_Headers_HeadersEntry_descriptor =
      internal_static_Headers_descriptor.getNestedTypes().get(0);
    internal_static_Headers_HeadersEntry_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_Headers_HeadersEntry_descriptor,
        new String[] { "Key", "Value", });
    internal_static_LoginRequest_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_LoginRequest_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_LoginRequest_descriptor,
        new String[] { "Token", });
    internal_static_LoginResponse_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // LoginResponse and LogoutResponse have no fields, so their tables get empty name arrays.
    internal_static_LoginResponse_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_LoginResponse_descriptor,
        new String[] { });
    internal_static_LogoutResponse_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_LogoutResponse_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_LogoutResponse_descriptor,
        new String[] { });
    internal_static_Ping_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_Ping_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_Ping_descriptor,
        new String[] { "Timestamp", });
    internal_static_Pong_descriptor =
      getDescriptor().getMessageTypes().get(5);
    // Two names for Pong's two fields, in field order, so ExpireTime maps to the second field.
    internal_static_Pong_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_Pong_descriptor,
        new String[] { "Timestamp", "ExpireTime", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
