package com.zenberix.live.infs.net.lightning.model

/**
 * A path of segments, written "a/b/c". Collections have an odd number of segments, documents an
 * even one.
 */
class ResourcePath private constructor(private val segments: List<String>) {

    companion object {
        @JvmStatic
        fun fromString(path: String): ResourcePath =
            ResourcePath(path.split("/").filter { it.isNotEmpty() })
    }

    val lastSegment: String get() = segments.last()

    fun length() = segments.size

    fun append(segment: String) = ResourcePath(segments + ResourcePath.fromString(segment).segments)

    fun popLast() = ResourcePath(segments.dropLast(1))

    /**
     * The parent collection of a document path.
     */
    fun parent() = popLast().canonicalString()

    fun canonicalString() = segments.joinToString("/")

    override fun equals(other: Any?) = this === other || (other is ResourcePath && segments == other.segments)

    override fun hashCode() = segments.hashCode()

    override fun toString() = canonicalString()
}
