/*
 * Background loop that pulls data-log packets from a GartaRiaDevice one at a time and publishes
 * each raw body through an MQTT client, reporting progress to an optional Listener. The device and
 * the MQTT client must both be set through the chained setters before execute(), because
 * doInBackground uses them without checks. lastMessage holds a packet from the moment it is read
 * until its publish completes. If the loop ends while a packet is still pending, the finally block
 * tries to publish it once more.
 */
package com.gartaria.android.device.datalog;

import android.os.AsyncTask;
import android.util.Log;

import com.gartaria.android.communication.client.api.ResultCode;
import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.core.kotlin.KtType;
import com.gartaria.android.device.api.client.exceptions.DeviceClientException;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.model.SinglePacket;
import com.gartaria.android.device.device.impl.response.TapResponse;
import com.gartaria.android.device.device.impl.response.UnexpectedCodeRetException;

import kotlin.UInt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;

public class DataLogEngine extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "DataLogEngine";
    private static final long DEFAULT_DELAY_BETWEEN_TWO_DATALOG = 100;
    private static final long NO_MORE_PACKET_WAIT_DELAY = 5_000; // wait 5 s if there is no more packet
    private static final long DEVICE_DISCONNECTED_WAIT = 5000;

    /**
     * Cleared only after delivery completes, so a non-null value at the end of the loop means the
     * packet still needs sending.
     */
    private TapResponse lastMessage = null;

    // DATA
    private long mPeriod = DEFAULT_DELAY_BETWEEN_TWO_DATALOG;
    /**
     * A negative value means unlimited; 0 means the loop never runs.
     */
    private int mLimit = -1; // no limit
    /**
     * Incremented for every dequeue call, including replies that then fail the code check. With a
     * limit of 3, three empty-queue replies end the loop.
     */
    private int readCount = 0;

    // Utilities
    private GartaRiaDevice mGartaRiaDevice;
    private Listener mListener;
    private GartaRiaMQTTClient mqttClient;

    /**
     * Set the MQTT client to use for data log upload in the background.
     */
    public DataLogEngine setMqttClient(GartaRiaMQTTClient mqttClient) {
        this.mqttClient = mqttClient;
        return this;
    }

    public DataLogEngine setDeviceClient(GartaRiaDevice gartariaDevice) {
        mGartaRiaDevice = gartariaDevice;
        return this;
    }

    public DataLogEngine setPeriod(long millis) {
        mPeriod = millis;
        return this;
    }

    public DataLogEngine setNoLimit() {
        mLimit = -1;
        return this;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            while (mLimit < 0 || mLimit > readCount) {
                if (isCancelled()) {
                    break;
                }

                // This part is in a try catch block
                // If the device call fails, we continue the loop
                // Error should be logged but no need to stop the background process
                Log.d(TAG, "Data log iteration " + readCount);
                // While disconnected, the loop waits and retries without reading, counting, or
                // applying the mPeriod pause.
                if(!mGartaRiaDevice.isConnected()) {
                    Thread.sleep(DEVICE_DISCONNECTED_WAIT);
                    continue;
                }
                try {
                    // do one call
                    lastMessage = getNextPacket(); // this can throw UnexpectedCodeRetException if there is an error
                    TapResponse sentMessage = lastMessage; // publishing clears lastMessage
                    publishLastPacket(); // this can throw MqttException if there is an error
                    if (mListener != null) {
                        mListener.onPacketSent(sentMessage);
                    }

                } catch (UnexpectedCodeRetException e) {
                    // check the packet count
                    Log.i(TAG, "Check data log packet count...");
                    // Any exception from this count query escapes to the outer catch and ends the
                    // loop.
                    UInt packetCount = mGartaRiaDevice.service.datalog.getPacketCount().get();
                    if (mListener != null) {
                        mListener.onPacketCountUpdate(KtType.toInt(packetCount));
                    }
                    if (e.codeRet == 0xA3) { // NO_MORE_PACKET
                        Log.d(TAG, "Waiting for more packet");
                        // wait and try again
                        Thread.sleep(NO_MORE_PACKET_WAIT_DELAY);
                    } else {
                        // Any other code ends the loop. The outer catch reports it through
                        // onUploadPacketError, and then the finally block runs.
                        throw e;
                    }

                } catch (DeviceClientException e) {
                    Log.e(TAG, "Error while reading packet due to error: " + e.getMessage(), e);
                    if (mListener != null) {
                        // getNextPacket threw before lastMessage was reassigned, so the listener
                        // gets the earlier value, which is null after a successful publish.
                        mListener.onGetNextPacketError(e, lastMessage);
                    }
                } catch (MqttException e) {
                    Log.e(TAG, "Packet read from device but not sent to the cloud: " + lastMessage);
                    Log.e(TAG, "Error detail: " + e.getMessage(), e);
                    Log.i(TAG, "Cancelling data logging due to this error");
                    // cancel(true) interrupts this same thread, so the sleep below throws
                    // InterruptedException, and the finally block retries the packet that is still
                    // pending.
                    cancel(true);
                    if (mListener != null) {
                        mListener.onUploadPacketError(e, lastMessage);
                    }
                }

                // Wait
                Thread.sleep(mPeriod);
            }
            return null;
        } catch (InterruptedException e) {
            Log.i(TAG, "Data log engine task is being interrupted!");
            // Stop the running

        } catch (Exception e) {
            // An error occurred while iterating
            Log.e(TAG, "Unexpected error: " + e);
            if (mListener != null) {
                mListener.onUploadPacketError(e, lastMessage);
            }

        } finally {
            // we need to check if there is a last message that was not sent
            // in this case, try to send it before
            publishLastPacketIgnoreError();
        }
        return null;
    }

    @Override
    protected void onPreExecute(){
        Log.i(TAG, "Data logging task is now terminated");
    }

    /**
     * Best-effort final publish from the finally block. A failure is logged and reported to the
     * listener, but it is not rethrown.
     */
    private void publishLastPacketIgnoreError() {
        if (lastMessage != null) {
            try {
                Log.i(TAG, "There is a last packet to publish before stopping service: " + lastMessage);
                publishLastPacket();
            } catch (MqttException ex) {
                // Publish failed: log error and notify the listener
                Log.e(TAG, "PACKET LOST " + lastMessage + " due to error: " + ex.getMessage(), ex);
                if (mListener != null) {
                    mListener.onUploadPacketError(ex, lastMessage);
                }
            }
        }
    }

    private void publishLastPacket() throws MqttException {
        // Check if the publish is successful
        // if not, throw an error
        IMqttDeliveryToken associatedDeliveryToken = mqttClient.publish(lastMessage.rawBody(), 0);
        // Blocks this background thread until delivery ends, and surfaces a failure as
        // MqttException, which leaves lastMessage set for a retry.
        associatedDeliveryToken.waitForCompletion();
        lastMessage = null;
    }

    @Override
    protected void onPostExecute(Void v) {
        Log.d(TAG, "Datalogging finished");
        super.onPostExecute(v);
        if (mListener != null) mListener.onStop();
    }

    @Override
    protected void onCancelled(Void v) {
        super.onCancelled(v);
        // AsyncTask calls only one of onPostExecute or onCancelled, so onStop fires once per run
        // either way.
        if (mListener != null) mListener.onStop();
    }

    protected TapResponse getNextPacket() throws Exception {
        // Notifies onPacketFromDevice before the code check, so the listener also sees failing
        // replies.
        TapResponse<SinglePacket> response = mGartaRiaDevice.service.datalog.dequeueOnePacket().execute();
        readCount++;
        if (mListener != null) {
            mListener.onPacketFromDevice(response);
        }
        response.assertCodeRetEquals(ResultCode.CONTENT);
        return response;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public long getPeriod() {
        return mPeriod;
    }

    public DataLogEngine setLimit(int limit) {
        this.mLimit = limit;
        return this;
    }

    public int getLimit() {
        return mLimit;
    }

    /**
     * Every callback except onStop runs on the background thread; onStop arrives through
     * onPostExecute or onCancelled on the main thread.
     */
    public interface Listener {
        void onGetNextPacketError(Exception error, TapResponse tapResponse);

        void onUploadPacketError(Exception error, TapResponse tapResponse);

        void onPacketSent(TapResponse tapResponse);

        void onPacketFromDevice(TapResponse tapResponse);

        void onStop();

        void onPacketCountUpdate(int packetCount);
    }


}
