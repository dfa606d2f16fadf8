/*
 * Defines a protocol buffer message holding two signed 64-bit values, a timestamp (field 1) and an
 * expire time (field 2), as an immutable Pong plus a mutable Builder. Values enter either through
 * the Builder, whose buildPartial copies its fields into a new Pong, or through the static parse
 * methods, which all go through PARSER into the private constructor that reads the stream.
 * Serializing writes only non-zero fields, then any unknown fields kept from parsing. Size, hash
 * code and initialization state are computed once and cached on the instance. Descriptor and
 * reflection tables come from Common.
 */
package common;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class Pong extends GeneratedMessageV3 implements PongOrBuilder {
    public long getExpireTime() {
        return expireTime_;}
    public long getTimestamp() {
        return timestamp_;}
    /**
     * These numbers form the wire tags as field number shifted left by three, plus wire type 0
     * (varint), so field 1 gives tag 8 and field 2 gives tag 16, matching the cases in the parsing
     * constructor.
     */
    public static final int
    EXPIRE_TIME_FIELD_NUMBER = 2, TIMESTAMP_FIELD_NUMBER = 1;
    public static Pong getDefaultInstance() {
        return DEFAULT_INSTANCE;}
    public static final Descriptors.Descriptor
    getDescriptor() {
    return Common.internal_static_Pong_descriptor;}
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();}
    public static Pong parseDelimitedFrom(InputStream input)
    throws IOException {
    return GeneratedMessageV3
    .parseDelimitedWithIOException(PARSER, input);}
    public static Pong parseFrom(ByteBuffer buf)
    throws InvalidProtocolBufferException {
    return PARSER.parseFrom(buf);}
    public static Parser<Pong> parser() {
        return PARSER;}
    /**
     * Zero is the default, and a zero value is never written to the wire.
     */
    private long expireTime_;
    /**
     * Two Pongs are equal only when both fields and their unknown fields are equal, so a parsed
     * message carrying extra unknown data differs from one built with the same two values.
     */
    public boolean equals(final Object obj) {
    if (obj == this) {
    return true;}
    if (!(obj instanceof Pong)) {
    return super.equals(obj);}
    Pong other = (Pong) obj;
    if (getTimestamp() != other.getTimestamp()) {
    return false;}
    if (getExpireTime() != other.getExpireTime()) {
    return false;}
    if (!unknownFields.equals(other.unknownFields)) {
    return false;}
    return true;}
    public Parser<Pong> getParserForType() {
        return PARSER;}
    public int getSerializedSize() {
    // A cached value of -1 means the size has not been computed yet, and the cache is never reset
    // because the message is immutable.
    int size = memoizedSize;
    if (size != -1) {
    return size;}
    size = 0;
    // Zero fields are skipped here just as in writeTo, so both methods must keep this rule. For
    // example, timestamp 1 costs 2 bytes (1 tag byte and 1 varint byte), while any negative value
    // costs 11 bytes, because a negative int64 takes a 10-byte varint.
    if (timestamp_ != 0L) {
      size += CodedOutputStream.computeInt64Size(1, timestamp_);}
    if (expireTime_ != 0L) {
      size += CodedOutputStream.computeInt64Size(2, expireTime_);}
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;}
    public final UnknownFieldSet
    getUnknownFields() {
    return unknownFields;}
    private long timestamp_;
    public int hashCode() {
    // Zero means not yet computed, so a message whose hash really comes out as 0 is rehashed on
    // every call.
    if (memoizedHashCode != 0) {
    return memoizedHashCode;}
    int hash = 41;
    // The descriptor, each field number with its value, and the unknown fields are each mixed in
    // with their own multiplier.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + TIMESTAMP_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
    getTimestamp());
    hash = (37 * hash) + EXPIRE_TIME_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
    getExpireTime());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;}
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
    return Common.internal_static_Pong_fieldAccessorTable
    .ensureFieldAccessorsInitialized(
    Pong.class, Builder.class);}
    public final boolean isInitialized() {
    // A cached -1 means unknown and 1 means true; this message has no required fields, so the
    // first call stores 1 and every call returns true.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) {
    return true;}
    if (isInitialized == 0) {
    return false;}
    memoizedIsInitialized = 1;
    return true;}
    protected Object newInstance(
    UnusedPrivateParameter unused) {
    return new Pong();}
    public void writeTo(CodedOutputStream output)
    throws IOException {
    // Fields are written in field-number order, followed by the unknown fields, and the bytes
    // produced must total what getSerializedSize reports.
    if (timestamp_ != 0L) {
      output.writeInt64(1, timestamp_);}
    if (expireTime_ != 0L) {
      output.writeInt64(2, expireTime_);}
    unknownFields.writeTo(output);}
    public static Builder newBuilder(Pong prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);}
    private Pong(GeneratedMessageV3.Builder<?> builder) {
        super(builder);}
    public static Pong parseDelimitedFrom(
    InputStream input, ExtensionRegistryLite extensionRegistry)
    throws IOException {
    return GeneratedMessageV3
    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);}
    public static Pong parseFrom(ByteString data)
    throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);}
    public Pong getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;}
    public Builder toBuilder() {
    // The shared default instance holds nothing to copy, so it gets an empty Builder instead of a
    // merge.
    return this == DEFAULT_INSTANCE
    ? new Builder() : new Builder().mergeFrom(this);}
    public static Pong parseFrom(
    ByteString data, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);}
    public static Pong parseFrom(
        ByteBuffer buf, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
    return PARSER.parseFrom(buf, extensionRegistry);}
    protected Builder newBuilderForType(
    final BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;}
    /**
     * Shared all-zero instance, which Builder.mergeFrom(Pong) recognises by identity to skip
     * merging.
     */
    private static final Pong DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new Pong();}
    public Builder newBuilderForType() {
        return newBuilder();}
    private Pong() {}
    public static Pong parseFrom(byte[] data)
    throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);}
    
    
    public static Pong parseFrom(
    byte[] data, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);}
    private byte memoizedIsInitialized = -1;
    /**
     * Reads tags until tag 0 (end of input), or until parseUnknownField returns false, which ends
     * the loop. A field that appears twice keeps its last value. Any other tag, including field 1
     * or 2 sent with a different wire type, is stored as an unknown field.
     */
    private Pong(
    CodedInputStream input, ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
    this();
    // A null registry fails here with NullPointerException before any bytes are read.
    Objects.requireNonNull(extensionRegistry);
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    boolean done = false;
    try {
    while (!done) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          done = true;
          break;
        case 8: {
          timestamp_ = input.readInt64();
          break;
        }
        case 16: {
          expireTime_ = input.readInt64();
          break;
        }
        default: {
          if (!parseUnknownField(
              input, unknownFields, extensionRegistry, tag)) {
            done = true;}
          break;
        }}}
    } catch (InvalidProtocolBufferException e) {
      // Attaching this partly filled message lets a caller recover the fields read before the
      // error; plain I/O errors are wrapped so every failure has the same exception type.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs even when parsing fails, so a partly parsed message still has its unknown fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
    }
    public static Pong parseFrom(InputStream input)
    throws IOException {
    return GeneratedMessageV3
    .parseWithIOException(PARSER, input);}
    public static Pong parseFrom(
    InputStream input, ExtensionRegistryLite extensionRegistry)
    throws IOException {
    return GeneratedMessageV3
    .parseWithIOException(PARSER, input, extensionRegistry);}
    public static Pong parseFrom(CodedInputStream input)
    throws IOException {
    return GeneratedMessageV3
    .parseWithIOException(PARSER, input);}
    public static Pong parseFrom(
    CodedInputStream input, ExtensionRegistryLite extensionRegistry)
    throws IOException {
    return GeneratedMessageV3
    .parseWithIOException(PARSER, input, extensionRegistry);}
    /**
     * Mutable counterpart of Pong with its own copies of both fields; each setter and clearer
     * calls onChanged so a parent builder, if any, learns of the change.
     */
    public static final class Builder
    extends GeneratedMessageV3.Builder<Builder>
    implements PongOrBuilder {
    private long expireTime_;
        public long getExpireTime() {
            return expireTime_;}
    
        public Builder clearExpireTime() {
            this.expireTime_ = 0L;
            onChanged();
            return this;}
    
        public Builder setExpireTime(long value) {
            this.expireTime_ = value;
            onChanged();
            return this;}
    public static final Descriptors.Descriptor
        getDescriptor() {
        return Common.internal_static_Pong_descriptor;}
    private void maybeForceBuilderInitialization() {
        // The body is empty because this message has no nested message fields needing field
        // builders.
        if (com.google.protobuf.GeneratedMessageV3
        .alwaysUseFieldBuilders) {}}
    private long timestamp_;
        public long getTimestamp() {
            return timestamp_;}
    
        public Builder clearTimestamp() {
            this.timestamp_ = 0L;
            onChanged();
            return this;}
    
        public Builder setTimestamp(long value) {
            this.timestamp_ = value;
            onChanged();
            return this;}
    private Builder() {
        maybeForceBuilderInitialization();
    }
    public Descriptors.Descriptor
    getDescriptorForType() {
    return Common.internal_static_Pong_descriptor;
    }
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
    return Common.internal_static_Pong_fieldAccessorTable
    .ensureFieldAccessorsInitialized(
        Pong.class, Builder.class);
    }
    public Builder addRepeatedField(
    Descriptors.FieldDescriptor field,
    Object value) {
    return super.addRepeatedField(field, value);
    }
    public Pong build() {
    Pong result = buildPartial();
    // Builder.isInitialized always returns true, so this check never throws for Pong.
    if (!result.isInitialized()) {
    throw newUninitializedMessageException(result);
    }
    return result;
    }
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
        return super.clearField(field);}
    public Pong buildPartial() {
    // The superclass constructor takes the builder's unknown fields, and the two longs are copied
    // by value, so later builder changes do not affect the returned message.
    Pong result = new Pong(this);
    result.timestamp_ = timestamp_;
    result.expireTime_ = expireTime_;
    onBuilt();
    return result;
    }
    public Pong getDefaultInstanceForType() {
        return Pong.getDefaultInstance();
    }
    public Builder setField(
    Descriptors.FieldDescriptor field,
    Object value) {
    return super.setField(field, value);
    }
    public Builder setRepeatedField(
    Descriptors.FieldDescriptor field,
    int index, Object value) {
    return super.setRepeatedField(field, index, value);
    }
    public final Builder setUnknownFields(
    final UnknownFieldSet unknownFields) {
    return super.setUnknownFields(unknownFields);
    }
    public Builder clearOneof(
    Descriptors.OneofDescriptor oneof) {
    return super.clearOneof(oneof);
    }
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        /**
         * Resets the unknown fields through super.clear, then both fields to zero, matching the
         * default instance.
         */
        public Builder clear() {
            super.clear();
            timestamp_ = 0L;
    
            expireTime_ = 0L;
    
            return this;
        }
        public Builder clone() {
            return super.clone();
        }
        public Builder mergeFrom(Message other) {
            if (other instanceof Pong) {
                return mergeFrom((Pong)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }
        public Builder mergeFrom(Pong other) {
        // Only non-zero values overwrite, so a zero in other cannot clear a set field. For
        // example, a builder with timestamp 5 merged with a Pong holding timestamp 0 and expire
        // time 9 ends with timestamp 5 and expire time 9.
        if (other == Pong.getDefaultInstance()) return this;
        if (other.getTimestamp() != 0L) {
            setTimestamp(other.getTimestamp());
        }
        if (other.getExpireTime() != 0L) {
            setExpireTime(other.getExpireTime());
        }
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
    }
    public final boolean isInitialized() {
        return true;
    }
    public Builder mergeFrom(
    CodedInputStream input,
    ExtensionRegistryLite extensionRegistry)
    throws IOException {
        // If parsing fails, the fields read before the error are still merged in the finally
        // block, and the underlying IOException, when there is one, is rethrown in place of the
        // protobuf exception.
        Pong parsedMessage = null;
        try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
        parsedMessage = (Pong) e.getUnfinishedMessage();
        throw e.unwrapIOException();
        } finally {
        if (parsedMessage != null) {
        
        mergeFrom(parsedMessage);
        }
        }
        return this;}
    }
    /**
     * Every parse path, static or builder-based, ends in the private stream-reading constructor
     * through this parser.
     */
    private static final Parser<Pong>
    PARSER = new AbstractParser<Pong>() {
    public Pong parsePartialFrom(
    CodedInputStream input,
    ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
    return new Pong(input, extensionRegistry);
    }
    };
    private static final long serialVersionUID = 0L;
}
