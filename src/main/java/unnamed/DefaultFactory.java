/*
 * Supplies a singleton factory whose sources open one HttpURLConnection per open call, check its
 * status, then stream the body until close.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The default network data sources: HTTP(S) through the platform's URL connection. */
public final class DefaultFactory implements NetworkDataSourceFactory {
    public static final DefaultFactory INSTANCE = new DefaultFactory();

    private DefaultFactory() {}

    @Override
    public MediaDataSource createDataSource() {
        return new MediaDataSource() {
            private HttpURLConnection connection;
            private InputStream input;

            @Override
            public long open(Uri uri) throws IOException {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                // getResponseCode sends the request and reads the status line, so a connection
                // failure throws IOException here.
                int status = connection.getResponseCode();
                if (status < 200 || status > 299) {
                    // Closing before throwing disconnects the failed connection; input is still
                    // null, so only the disconnect runs.
                    close();
                    throw new HttpStatusException(status);
                }
                input = connection.getInputStream();
                // Returns -1 when the server sends no Content-Length.
                return connection.getContentLengthLong();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return input.read(buffer, offset, length);
            }

            @Override
            public void close() throws IOException {
                try {
                    if (input != null) {
                        input.close();
                    }
                } finally {
                    // Disconnect runs in finally, so the connection is released even when closing
                    // the stream throws.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    input = null;
                    connection = null;
                }
            }
        };
    }
}
