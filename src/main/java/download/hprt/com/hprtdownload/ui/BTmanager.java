package download.hprt.com.hprtdownload.ui;

import HPRTAndroidSDK.HPRTPrinterHelper;

import java.util.Arrays;

/**
 * Sends firmware to the printer on the open port.
 */
public class BTmanager {
    private static final int PACKET_SIZE = 1024;

    /**
     * Writes the data in parts, calling onProgress(percent) as it goes and onProgress(100) once all
     * is sent, or failure() when a write fails. Blocks until done: call it off the main thread.
     */
    public void sendUpdateToBt(byte[] data, setOnProgress listener) {
        int lastPercent = 0;
        for (int offset = 0; offset < data.length; offset += PACKET_SIZE) {
            byte[] packet = Arrays.copyOfRange(data, offset, Math.min(offset + PACKET_SIZE, data.length));
            if (HPRTPrinterHelper.WriteData(packet) < 0) {
                listener.failure();
                return;
            }
            int percent = (int) ((offset + packet.length) * 100L / data.length);
            if (percent > lastPercent && percent < 100) {
                lastPercent = percent;
                listener.onProgress(percent);
            }
        }
        listener.onProgress(100);
    }

    public interface setOnProgress {
        void onProgress(int percent);

        void failure();
    }
}
