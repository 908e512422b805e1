/*
 * Posts a username and password as multipart form fields over a connection the caller has already
 * opened, then reads the whole reply to decide the login outcome. run() must write both parts and
 * close the output before calling getInputStream, because after that the connection no longer
 * accepts output. The result goes to the LoginAcceptedInterface callback on whichever thread runs
 * this Runnable, and on acceptance the reply becomes the User's code.
 */
package com.britelio.network;

import com.britelio.database.data.User;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class LogInSEMTask implements Runnable {

    private HttpURLConnection conn;
    private DataOutputStream dosOutput;
    DataInputStream dosInput;
    private User utente;
    private boolean loginAccepted;

    public interface LoginAcceptedInterface {
        void logInAccepted(boolean isAccepted);
    }

    private LoginAcceptedInterface mCallback;

    public LogInSEMTask(HttpURLConnection conn, User utente, LoginAcceptedInterface listener) {
        this.utente = utente;
        this.conn = conn;
        this.loginAccepted = false;
        mCallback = listener;

    }

    public boolean isLoginAccepted() {
        return this.loginAccepted;
    }

    public void run() {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        ByteArrayOutputStream bufferSessionId;
        String boundary = "*****";
        int nread;

        try {
            // getOutputStream throws a ProtocolException, which is an IOException, unless the
            // caller enabled output with setDoOutput(true), so that case ends in the catch below.
            dosOutput = new DataOutputStream(conn.getOutputStream());

            // Each part opens with the line "--*****", followed by its headers, a blank line and
            // the value; the username goes under the field name email.
            dosOutput.writeBytes(twoHyphens + boundary + lineEnd);
            dosOutput.write("Content-Type: text/plain\r\n".getBytes());
            dosOutput.write("Content-Disposition: form-data; name=\"email\"\r\n".getBytes());
            dosOutput.write(("\r\n" + utente.getUsername() + "\r\n").getBytes());

            dosOutput.writeBytes(twoHyphens + boundary + lineEnd);
            dosOutput.write("Content-Type: text/plain\r\n".getBytes());
            dosOutput.write("Content-Disposition: form-data; name=\"password\"\r\n".getBytes());
            dosOutput.write(("\r\n" + utente.getPassword() + "\r\n").getBytes());
            dosOutput.writeBytes(twoHyphens + boundary + lineEnd);
            dosOutput.flush();
            dosOutput.close();


            dosInput = new DataInputStream(conn.getInputStream());
            bufferSessionId = new ByteArrayOutputStream();
            byte[] bufferId = new byte[255];


            // Reads at most 255 bytes per call and appends them until read returns -1 at end of
            // stream, so a reply of any length is kept whole.
            while ((nread = dosInput.read(bufferId, 0, bufferId.length)) != -1) {
                bufferSessionId.write(bufferId, 0, nread);
            }

            // A rejected login answers with a "{response..." object; otherwise the body is the session code
            if ((bufferSessionId.toString()).startsWith("{response"))
                mCallback.logInAccepted(false);
            else {
                mCallback.logInAccepted(true);
           // Drops the reply's last character before storing it, so a 33-character reply stores
           // its first 32 characters, decoded with the platform default charset.
           utente.setCode(bufferSessionId.toString().substring(0,bufferSessionId.toString().length()-1));
            }


        } catch (IOException e) {

            // An I/O error is a login that did not pass.
            e.printStackTrace();
            mCallback.logInAccepted(false);
        }

    }
}
