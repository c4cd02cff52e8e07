/*
 * Serialises an object graph to JavaBeans XML with XMLEncoder and reads it back with XMLDecoder,
 * on a caller's stream or a named file. The file methods open a buffered stream and hand it to the
 * stream methods. One static flag switches both directions off for every caller at once.
 */
package com.torvelia.Utility;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BeanUtil {

    /**
     * When false, readObject returns null without reading and writeObject writes nothing.
     */
    static boolean useXMLDecoder = true;

    public static Object readObject(java.io.InputStream in, ExceptionListener l) {

        if (useXMLDecoder) {
            // The listener receives recoverable decoding errors so reading can go on.
            XMLDecoder xmlDecoder = new XMLDecoder(in, null, l);
            Object object = xmlDecoder.readObject();
            // Closing the decoder also closes in, so the caller cannot read from that stream
            // afterwards.
            xmlDecoder.close();
            return object;
        }
        return null;
    }

    public static Object readObject(String fileName, ExceptionListener l) throws FileNotFoundException, IOException {

        Object object = null;
        InputStream input = new BufferedInputStream(new FileInputStream(fileName));
        try {
            object = readObject(input, l);
        } finally {
            input.close();
        }
        return object;

    }

    public static void writeObject(OutputStream out, Object object) {

        if (useXMLDecoder) {
            XMLEncoder encoder = new XMLEncoder(out);
            encoder.writeObject(object);
            // Closing the encoder writes the closing XML and also closes out.
            encoder.close();
        }

    }

    public static void saveObject(String fileName, Object object) throws FileNotFoundException, IOException {

        OutputStream output = new BufferedOutputStream(new FileOutputStream(fileName));
        writeObject(output, object);
        output.close();

    }

    public static void setUseXMLDecoder(boolean flag) {
        useXMLDecoder = flag;
    }

}
