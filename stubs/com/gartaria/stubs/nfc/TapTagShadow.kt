package com.gartaria.stubs.nfc

import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep

/**
 * Stand-in for the Tap at the far end of an NFC link (the device itself is not rebuilt): Robolectric's
 * IsoDep shadow, whose transceive answers each APDU through the MockProtocol of the tag it was
 * opened on. A tag with no MockProtocol (see lose) has left the field. Use with
 * @Config(shadows = [TapTagShadow::class]).
 */
@Implements(IsoDep::class)
class TapTagShadow : ShadowIsoDep() {

    private var tag: Tag? = null

    @Implementation
    override fun __constructor__(tag: Tag) {
        this.tag = tag
    }

    /**
     * Answers without connect() being called first, unlike Android's IsoDep, which throws
     * IllegalStateException when not connected.
     */
    @Implementation
    override fun transceive(data: ByteArray): ByteArray =
        devices[tag]?.resolve(data) ?: throw TagLostException("Tag was lost.")

    companion object {
        private val devices = HashMap<Tag, MockProtocol>()

        /** A new ISO-DEP tag whose APDUs the given mock answers. */
        fun create(device: MockProtocol): Tag {
            val tag = Tag.createMockTag(byteArrayOf(4, 1, 2, 3), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L)
            devices[tag] = device
            return tag
        }

        fun lose(tag: Tag) {
            devices.remove(tag)
        }
    }
}
