/*
 * Sends each request on its own AsyncTask from the thread pool, so several requests can be in
 * flight at once and their replies can arrive in any order. The shared instance holds no
 * per-request state; each Request carries its command, body and listener. The background step
 * opens a socket, writes one frame and reads one reply frame, publishing progress per chunk. On
 * the main thread, the listener then gets either the UTF-8 text or an error string.
 */
package com.fentetro.laio.tcp;

import android.os.AsyncTask;

import com.fentetro.laio.config.Config;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends one request to the school's server over TCP on a background thread; the listener hears
 * the reply on the main thread. A frame, each way: the command (2 bytes), the body's length
 * (4 bytes, big-endian), then the body as UTF-8 JSON.
 */
public class DataLoadTask {
    /**
     * In milliseconds: 10 s to connect, and 30 s of silence allowed on any single read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;
    private static DataLoadTask instance;

    public interface DataLoadListener {
        /**
         * Progress while the reply is read.
         */
        void messageBack(int command, int bytesRead, int total);

        void messageBack(int command, String result);

        void messageBackFailed(int command, String error);
    }

    public static synchronized DataLoadTask getInstance() {
        if (instance == null) {
            instance = new DataLoadTask();
        }
        return instance;
    }

    public void loadData(short command, String json, DataLoadListener listener) {
        new Request(command, json, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class Request extends AsyncTask<Void, Integer, String> {
        private final short command;
        private final String json;
        private final DataLoadListener listener;
        /**
         * Written in the background step and read in onPostExecute; it is set only when the result
         * is null.
         */
        private String error;

        Request(short command, String json, DataLoadListener listener) {
            this.command = command;
            this.json = json;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Try-with-resources closes the socket on success and on every IOException.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(Config.serverHost, Config.serverPort),
                        CONNECT_TIMEOUT);
                socket.setSoTimeout(READ_TIMEOUT);
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeShort(command);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
                DataInputStream in = new DataInputStream(
                        new BufferedInputStream(socket.getInputStream()));
                // The reply's command is read and discarded; listeners get the command of the
                // request.
                in.readShort();
                int total = in.readInt();
                byte[] reply = new byte[total];
                int read = 0;
                while (read < total) {
                    // Reads at most 8192 bytes at a time so progress is reported per chunk, for
                    // example 8192, 16384 and then 20000 for a 20000-byte reply when every read
                    // fills its chunk.
                    int n = in.read(reply, read, Math.min(8192, total - read));
                    // A negative count means the server closed the stream before sending the
                    // length it announced.
                    if (n < 0) {
                        throw new EOFException("连接已断开");
                    }
                    read += n;
                    publishProgress(read, total);
                }
                return new String(reply, StandardCharsets.UTF_8);
            } catch (IOException e) {
                // An exception with no message is reported by its class name instead.
                error = "网络请求失败：" + (e.getMessage() == null ? e.getClass().getSimpleName()
                        : e.getMessage());
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            listener.messageBack(command, values[0], values[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Null means failure; an empty reply body arrives as "" and goes to messageBack.
            if (result == null) {
                listener.messageBackFailed(command, error);
            } else {
                listener.messageBack(command, result);
            }
        }
    }
}
