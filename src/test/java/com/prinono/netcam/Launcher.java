package com.prinono.netcam;

import com.telberix.agreement.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.CloudStorageStub;
import stubserver.OssObjectStub;
import stubserver.SimServiceStub;

/**
 * The README's start command: runs the app from its launcher activity against the stand-in servers
 * (cloud server, cloud storage, SIM services, object storage),
 * prints each activity it reaches and writes a PNG of the last screen to target/start.png.
 * -Dstart.login=true logs the seeded account in first, so the start goes on to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        runner.start(PreferenceUtil.getPort(runner.app));
        CloudStorageStub storage = new CloudStorageStub(runner.server.state());
        SimServiceStub sim = new SimServiceStub();
        OssObjectStub oss = new OssObjectStub();
        storage.start(80);
        sim.start(80);
        oss.start(80);
        storage.useObjectStore(oss);
        runner.server.useObjectStore(oss);
        try {
            if (Boolean.getBoolean("start.login")) {
                runner.logIn();
            }
            runner.launch(Long.getLong("start.millis", 8000));
            File png = new File("target/start.png");
            AppRunner.savePng(runner.last(), png);
            System.out.println("last screen: " + runner.last().getClass().getName() + " -> " + png);
        } finally {
            storage.stop();
            sim.stop();
            oss.stop();
            runner.stop();
        }
    }
}
