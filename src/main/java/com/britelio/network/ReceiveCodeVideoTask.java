/*
 * Sends a session id, a category, a title and a timestamp as multipart form fields on a connection
 * prepared by the caller, then parses the JSON reply into a NewVideoResponse. The parsed server
 * address, link and upload id are stored on the shared SEM singleton before the callback receives
 * the upload id, so code reacting to the callback can already read them there. As in the login
 * task, the body is fully written and closed before the reply is read, and the callback runs on
 * the thread executing run().
 */
package com.britelio.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.britelio.SEM;
import com.britelio.scheduler.responses.NewVideoResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class ReceiveCodeVideoTask implements Runnable {

    private HttpURLConnection conn;
    private DataOutputStream dosOutput;
    DataInputStream dosInput;
    private String codeUser;
    private int category;
    private String description;
    private long timestamp;

    public interface ReceiveVideoCodeInterface {
        void receiveCodeVideo(String code);
    }

    private ReceiveVideoCodeInterface mCallback;


    /**
     * code is sent as the sessionId field and description as the title field; category and
     * timestamp are written as decimal text, so a timestamp of 1500 goes out as the characters
     * 1500.
     */
    public ReceiveCodeVideoTask(HttpURLConnection conn, String code, int category, String description, long timestamp, ReceiveVideoCodeInterface classCallBack) {
        this.conn = conn;
        codeUser = code;
        mCallback = classCallBack;
        this.category = category;
        this.description = description;
        this.timestamp = timestamp;

    }

    public void run() {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        ByteArrayOutputStream bufferAnswerSessionId;
        String boundary = "*****";

        int nread;

        try {
            // The connection must have output enabled with setDoOutput(true); otherwise
            // getOutputStream throws and the outer catch reports a null code.
            dosOutput = new DataOutputStream(conn.getOutputStream());
            // Every field is framed the same way: the "--*****" line, a Content-Type header and a
            // Content-Disposition header naming the field, a blank line, then the value and a line
            // end.
            dosOutput.writeBytes(twoHyphens + boundary + lineEnd);
            dosOutput.write("Content-Type: text/plain\r\n".getBytes());
            dosOutput.write("Content-Disposition: form-data; name=\"sessionId\"\r\n".getBytes());
            dosOutput.write(("\r\n" + codeUser + "\r\n").getBytes());
            dosOutput.writeBytes(twoHyphens + boundary + lineEnd);

            dosOutput.write("Content-Type: text/plain\r\n".getBytes());
            dosOutput.write("Content-Disposition: form-data; name=\"category\"\r\n".getBytes());
            dosOutput.write(("\r\n" + category + "\r\n").getBytes());
            dosOutput.writeBytes(twoHyphens + boundary + lineEnd);

            dosOutput.write("Content-Type: text/plain\r\n".getBytes());
            dosOutput.write("Content-Disposition: form-data; name=\"title\"\r\n".getBytes());
            dosOutput.write(("\r\n" + description + "\r\n").getBytes());
            dosOutput.writeBytes(twoHyphens + boundary + lineEnd);

            dosOutput.write("Content-Type: text/plain\r\n".getBytes());
            dosOutput.write("Content-Disposition: form-data; name=\"timestamp\"\r\n".getBytes());
            dosOutput.write(("\r\n" + timestamp + "\r\n").getBytes());
            dosOutput.writeBytes(twoHyphens + boundary + lineEnd);


            dosOutput.flush();
            dosOutput.close();

            dosInput = new DataInputStream(conn.getInputStream());
            bufferAnswerSessionId = new ByteArrayOutputStream();


            byte[] bufferId = new byte[255];
            // Collects the reply in chunks of at most 255 bytes until end of stream.
            while ((nread = dosInput.read(bufferId, 0, bufferId.length)) != -1) {
                bufferAnswerSessionId.write(bufferId, 0, nread);
            }

            Log.d("linkVideo", bufferAnswerSessionId.toString());

            Gson gson = new Gson();
            // The bytes are decoded with the platform default charset, and lenient mode lets Gson
            // accept JSON that strict parsing would reject, such as unquoted names.
            JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(bufferAnswerSessionId.toByteArray())));
            reader.setLenient(true);
            // Any failure while parsing or reading the result, including a reply that parses to no
            // object, is only printed; the SEM fields keep their values and the callback is not
            // called.
            try {
                NewVideoResponse result = gson.fromJson(reader, NewVideoResponse.class);
                SEM.getInstance().serverAddress = result.serverAddress;
                SEM.getInstance().linkCodeUrl = result.link;
                SEM.getInstance().lastUploadId = result.idUpload;
                mCallback.receiveCodeVideo(result.idUpload);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // After a parse failure, this logs whatever link an earlier upload left in SEM, if
            // there is one.
            if (SEM.getInstance().linkCodeUrl != null)
                Log.d("linkVideo", SEM.getInstance().linkCodeUrl);


        } catch (IOException e) {

            // An I/O error reaches the callback as no code.
            e.printStackTrace();
            mCallback.receiveCodeVideo(null);
        }

    }
}
