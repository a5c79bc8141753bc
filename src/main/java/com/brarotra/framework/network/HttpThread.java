/*
 * Runs one HTTP request per instance on its own thread and hands the outcome to an Android Handler
 * as a Bundle under the key "response". get and postWith store a Task and call start, so run
 * executes it on this thread. fetch or sendPost then fills the Bundle, either through a
 * ResponseHandler or with the status strings "NoConnection" and "OutOfService". deliver posts the
 * Bundle unless cancel came first. Because every request calls start, a second request on the same
 * instance throws IllegalThreadStateException.
 */
package com.brarotra.framework.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpThread extends Thread
{
    /**
     * Holds the deferred request body that run executes.
     */
    private interface Task
    {
        public void execute();
    }

    /**
     * Reads the reply body into data and returns false when it cannot read it. The callers turn
     * false into "OutOfService".
     */
    public static interface ResponseHandler
    {
        public boolean handle(InputStream inputStream, Bundle data);
    }

    public static class TextResponseHandler implements ResponseHandler
    {
        @Override
        public boolean handle(InputStream inputStream, Bundle data)
        {
            // Reads the body as UTF-8 and ends every line with '\n', so "a\r\nb" becomes "a\nb\n".
            // A null stream still succeeds, with an empty string.
            try
            {
                StringBuilder resp = new StringBuilder();
                if (inputStream != null)
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream,
                            "UTF-8"));
                    String line = null;
                    while ((line = in.readLine()) != null)
                    {
                        resp.append(line).append('\n');
                    }
                }
                data.putString("response", resp.toString());

                return true;
            }
            catch (IOException e)
            {
                return false;
            }
        }
    }

    /**
     * Reads one object of the given classes; a response that names any other class fails.
     */
    public static class SerializedResponseHandler implements ResponseHandler
    {
        private final Class<?>[] allowed;

        public SerializedResponseHandler(Class<?>... allowed)
        {
            this.allowed = allowed;
        }

        @Override
        public boolean handle(InputStream inputStream, Bundle data)
        {
            try
            {
                // Any ClassNotFoundException or IOException while reading the object yields false.
                ObjectInputStream objectInputStream = new AllowedClassesInputStream(inputStream, allowed);
                Serializable resp = (Serializable) objectInputStream.readObject();
                data.putSerializable("response", resp);
                return true;
            }
            catch (ClassNotFoundException e)
            {
                return false;
            }
            catch (IOException e)
            {
                return false;
            }
        }
    }

    /**
     * The target for results; when it is null, results are dropped.
     */
    private final Handler handler;
    /**
     * Once set, deliver sends nothing, even for a request that has already finished.
     */
    private boolean cancelled;
    private Task task;

    public HttpThread(Handler h)
    {
        handler = h;
    }

    public void cancel()
    {
        cancelled = true;
        interrupt();
    }

    /**
     * Wraps the Bundle in a Message taken from the target's pool. Any exception is swallowed, so
     * the worker thread ends quietly.
     */
    private void deliver(Bundle data)
    {
        try {
            if (handler != null && !cancelled)
            {
                Message msg = handler.obtainMessage();
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Inside this method and fetch, handler names the ResponseHandler parameter, not the Message
     * target field.
     */
    public void get(final String url, final ResponseHandler handler)
    {
        task = new Task()
        {
            @Override
            public void execute()
            {
                fetch(url, handler);
            }
        };
        start();
    }

    /**
     * Shared by every instance; it keeps no state, so sharing is harmless.
     */
    public static TextResponseHandler defaultHandler = new TextResponseHandler();
    public void post(String url, Object object)
    {
        postWith(url, object, defaultHandler);
    }

    public void postWith(final String url, final Object object, final ResponseHandler handler)
    {
        task = new Task()
        {
            @Override
            public void execute()
            {
                sendPost(url, object, handler);
            }
        };
        start();
    }

    /**
     * Started without get or post, the thread ends at once.
     */
    @Override
    public void run()
    {
        if (task != null)
        {
            task.execute();
        }
    }

    private void fetch(String url, ResponseHandler handler)
    {
        Bundle data = new Bundle();
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setDoInput(true);
            // Output stays off: with it on, the platform sends a GET as a POST.
            connection.setDoOutput(false);
            connection.connect();
            // Any status other than 200, other 2xx codes included, is reported as "NoConnection".
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream inputStream = connection.getInputStream();
                // An answer the handler cannot read is a failure, not an empty success.
                if (!handler.handle(inputStream, data))
                    data.putString("response", "OutOfService");
            }
            else
            {
                data.putString("response", "NoConnection");
            }
        }
        catch (IOException e)
        {
            // A malformed URL also lands here, since MalformedURLException is an IOException.
            data.putString("response", "OutOfService");
        }
        finally
        {
            // Runs after handle has consumed the stream, which it reads in place.
            if (connection != null) 
            	connection.disconnect();
        }
        // Called after the finally block, so the connection is closed before the result is posted.
        deliver(data);
    }

    /**
     * Sends object with Java serialization. An object that is not Serializable throws
     * NotSerializableException, which becomes "OutOfService".
     */
    private void sendPost(String url, Object object, ResponseHandler handler)
    {
        Bundle data = new Bundle();
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-type", "application/x-java-serialized-object");
            connection.connect();
            
            OutputStream outputStream = connection.getOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.flush();
            // Closing the object stream completes the request body before getResponseCode waits
            // for the reply.
            objectOutputStream.close();
            
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream inputStream = connection.getInputStream();
                if (!handler.handle(inputStream, data))
                    data.putString("response", "OutOfService");
            }
            else
            {
                data.putString("response", "NoConnection");
            }
        }
        catch (IOException e)
        {
            data.putString("response", "OutOfService");
        }
        finally
        {
            if (connection != null) connection.disconnect();
        }
        deliver(data);
    }
}
