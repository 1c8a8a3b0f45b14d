package com.vellafen.nwlthttp;

import com.vellafen.utils.NwltFileInfoData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stands in for the engine's download callbacks: records {name, args...}; the CRC it computes is
 * the CRC-32 of the bytes given, in hex.
 */
@Implements(NwltDownloadFile.class)
public class ShadowNwltDownloadFile {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static void FileDownloadFinishedCallback(boolean inIsSuccess, NwltFileInfoData inFileInfo) {
        calls.add(new Object[] {"FileDownloadFinishedCallback", inIsSuccess, inFileInfo});
    }

    @Implementation
    protected static void DataDownloaded(int inSizeOfData) {
        calls.add(new Object[] {"DataDownloaded", inSizeOfData});
    }

    @Implementation
    protected static String GetCalculatedCrc(byte[] inBuffer, int inSize) {
        CRC32 crc = new CRC32();
        crc.update(inBuffer, 0, inSize);
        return Long.toHexString(crc.getValue());
    }
}
