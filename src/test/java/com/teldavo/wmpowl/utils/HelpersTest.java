/*
 * Small independent checks of JsonFileReadUtil, IoUtils and InvokeChainManage, run without Spring.
 */
package com.teldavo.wmpowl.utils;

import com.teldavo.wmpowl.core.logger.InvokeChainManage;
import com.teldavo.wmpowl.core.logger.InvokeChainParam;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The job config file, IoUtils and the per-thread call-chain parameters.
 */
public class HelpersTest {

    @Test
    public void jobConfIsFoundByItsCode() {
        // A known code gives its config; an unknown code gives null.
        assertEquals("wmpowl", JsonFileReadUtil.getLogConf("wmpowl").getConfCode());
        assertNull(JsonFileReadUtil.getLogConf("no-such-job"));
    }

    @Test
    public void ioUtilsWritesAndReadsBack() throws Exception {
        File file = File.createTempFile("ioutils", ".txt");
        file.deleteOnExit();

        assertEquals(true, IoUtils.write("a\nb", file.getPath()));
        // Read-back text starts with a line break and ends each line with one, so a\nb becomes
        // \na\nb\n.
        assertEquals("\na\nb\n", IoUtils.reader(file.getPath()));
        // A missing file reads as an empty string rather than throwing.
        assertEquals("", IoUtils.reader(new File(file.getPath() + ".missing").getPath()));
    }

    @Test
    public void parseMessageRejectsIncompleteRecords() throws Exception {
        // A complete record passes; each rejected one lacks exactly one of id, local, status and
        // sendTime.
        IoUtils.parseMessage("[{\"id\":\"a#B#1\",\"local\":\"WMS\",\"status\":1,\"sendTime\":1}]");
        String[] rejected = {
                "[{\"local\":\"WMS\",\"status\":1,\"sendTime\":1}]",
                "[{\"id\":\"a#B#1\",\"status\":1,\"sendTime\":1}]",
                "[{\"id\":\"a#B#1\",\"local\":\"WMS\",\"sendTime\":1}]",
                "[{\"id\":\"a#B#1\",\"local\":\"WMS\",\"status\":1}]"};
        for (String message : rejected) {
            try {
                IoUtils.parseMessage(message);
                fail("accepted " + message);
            } catch (Exception expected) {
                // rejected as it should be
            }
        }
    }

    @Test
    public void callChainParametersBelongToTheirThread() throws Exception {
        InvokeChainManage.attachInvokeParam("orderCode", "A1");
        final InvokeChainParam mine = InvokeChainManage.getOrNewInvokeParam();
        final AtomicReference<Object> seen = new AtomicReference<Object>();
        final AtomicReference<Object> passed = new AtomicReference<Object>();
        Thread other = new Thread(() -> {
            // A fresh thread sees no orderCode, so the parameters are held per thread.
            seen.set(InvokeChainManage.getOrNewInvokeParam().getOtherParam().get("orderCode"));
            // Passing the test thread's object makes its values visible in the other thread.
            InvokeChainManage.passInvokeParam(mine);
            passed.set(InvokeChainManage.getOrNewInvokeParam().getOtherParam().get("orderCode"));
        });
        other.start();
        other.join();

        assertNull(seen.get());
        assertEquals("A1", passed.get());
        // remove clears this thread's parameters, and getOrNewInvokeParam then makes a new empty
        // one. This leaves nothing behind for later tests on the same thread.
        InvokeChainManage.remove();
        assertNotNull(InvokeChainManage.getOrNewInvokeParam());
        assertNull(InvokeChainManage.getOrNewInvokeParam().getOtherParam().get("orderCode"));
    }
}
