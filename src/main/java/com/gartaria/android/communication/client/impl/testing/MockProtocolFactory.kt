/*
 * Supplies MockProtocol instances wherever a ProtocolFactory is expected. create on the class
 * returns whatever the shared companion builder builds, so replacing builder changes the protocols
 * from every instance. The companion also offers ready-made factories that either connect after a
 * delay or sleep and then throw a ConnectionException. Parcelling writes no state, and the CREATOR
 * always rebuilds a default factory.
 */
package com.gartaria.android.communication.client.impl.testing

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.gartaria.android.communication.client.impl.protocol.HostProtocol
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory
import com.gartaria.android.communication.client.impl.protocol.exception.ConnectionException

open class MockProtocolFactory : ProtocolFactory<MockProtocol> {
    lateinit var mockProtocol: MockProtocol

    init {
        this.init()
    }

    fun init() {
        this.mockProtocol = MockProtocol()
    }

    @Throws(Exception::class)
    override fun create(context: Context): MockProtocol {
        // The context is not used. The shared builder returns a fresh, unconnected MockProtocol
        // unless it has been replaced.
        return builder.build()
    }

    override fun getType(): HostProtocol {
        return HostProtocol.MOCK
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nothing is written, so a factory taken from a parcel has only default state.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {}

    interface MockProtocolBuilder {
        fun build(): MockProtocol
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MockProtocolFactory> = object : Parcelable.Creator<MockProtocolFactory> {
            override fun createFromParcel(`in`: Parcel): MockProtocolFactory {
                return MockProtocolFactory()
            }

            override fun newArray(i: Int): Array<MockProtocolFactory?> {
                return arrayOfNulls(i)
            }
        }
        /**
         * Builder to build mock protocols. By default, every new mock protocols
         * behaves like a success
         */
        @JvmStatic
        var builder: MockProtocolBuilder = object : MockProtocolBuilder {
            override fun build(): MockProtocol {
                return MockProtocol()
            }
        }

        /**
         * Create a factory whose protocols connect after the given delay
         */
        @JvmStatic
        @JvmOverloads
        fun willSucceed(delayInMs: Long = 100): ProtocolFactory<MockProtocol> {
            return object : ProtocolFactory<MockProtocol> {
                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(dest: Parcel, flags: Int) {}

                @Throws(Exception::class)
                override fun create(context: Context): MockProtocol {
                    val protocol = MockProtocol()
                    protocol.mockOptions.connectDelay = delayInMs
                    protocol.connect()
                    return protocol
                }

                override fun getType(): HostProtocol {
                    return HostProtocol.MOCK
                }
            }
        }

        @JvmStatic
        @JvmOverloads
        fun willFailConnect(delayInMs: Long = 100): ProtocolFactory<MockProtocol> {
            // Supplies a generic cause so callers need only the delay.
            val error: Exception = Exception("Mock protocol failed to connect")
            return willFailConnect(delayInMs, error)
        }

        @JvmStatic
        fun willFailConnect(delayInMs: Long, errorThrown: Exception): ProtocolFactory<MockProtocol> {
            return object : ProtocolFactory<MockProtocol> {
                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(dest: Parcel, flags: Int) {}

                @Throws(Exception::class)
                override fun create(context: Context): MockProtocol {
                    // Every create sleeps for the delay and then throws, wrapping the same
                    // errorThrown instance each time, so it never returns a protocol.
                    Thread.sleep(delayInMs)
                    throw ConnectionException(errorThrown)
                }

                override fun getType(): HostProtocol {
                    return HostProtocol.MOCK
                }
            }
        }
    }
}
