package com.example.ourcity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ourcity.host.Arranque;

/** Tests of the jobs: the server stand-in runs, and each test starts on a prepared device. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {

    @BeforeClass
    public static void servidor() throws Exception {
        Arranque.servidor();
    }

    @Before
    public void dispositivo() throws Exception {
        Arranque.prepararDispositivo();
    }
}
