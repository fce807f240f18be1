package com.brasanix.junit.vcore.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasanix.vcore.io.AutoReloadResourceManager;
import com.brasanix.vcore.io.FileToolkit;
import com.brasanix.vcore.io.IOToolkit;
import com.brasanix.vcore.util.Configuration;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Resource names resolved by IOToolkit, file name helpers, and a file watched for changes on disk.
 */
public class ResourcesAndFilesTest {
    private static final String cSResource = "com/brasanix/junit/vcore/io/resource.txt";

    @Rule
    public TemporaryFolder coFolder = new TemporaryFolder();

    private static String read(final InputStream poStream) throws Exception {
        try (InputStream loStream = poStream) {
            return new String(loStream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test(timeout = 10000)
    public void testOpenAndFindResource() throws Exception {
        final File loFile = coFolder.newFile("data.txt");
        Files.writeString(loFile.toPath(), "file content");
        // Class path, with or without a leading slash, and a plain name that is no file.
        for (final String lSName : new String[] { "classpath:" + cSResource, "classpath:/" + cSResource, cSResource }) {
            assertEquals(lSName, "class path resource\n", read(IOToolkit.openResource(lSName)));
            assertEquals(lSName, "class path resource\n", read(IOToolkit.findResource(lSName).openStream()));
        }
        // A plain file, by path and by file URL.
        assertEquals("file content", read(IOToolkit.openResource(loFile.getPath())));
        assertEquals("file content", read(IOToolkit.openResource(loFile.toURI().toString())));
        assertEquals(loFile, new File(IOToolkit.findResource(loFile.getPath()).toURI()));
        // A file URL names the file by its decoded path, "%20" for a space.
        final File loSpaced = coFolder.newFile("a b+c.txt");
        assertEquals(loSpaced, IOToolkit.findFile(loSpaced.toURI().toString()));
        assertEquals(loSpaced, IOToolkit.findFile("file://" + loSpaced.toURI().getRawPath()));
        // config: names a key whose value is the resource name, resolved in turn.
        Configuration.set("/junit/io/file", loFile.getPath());
        Configuration.set("/junit/io/classpath", "classpath:" + cSResource);
        assertEquals("file content", read(IOToolkit.openResource("config:/junit/io/file")));
        assertEquals(loFile, new File(IOToolkit.findResource("config:/junit/io/file").toURI()));
        assertEquals("class path resource\n", read(IOToolkit.openResource("config:/junit/io/classpath")));
        // Nothing found gives null.
        assertNull(IOToolkit.openResource("classpath:com/brasanix/none.txt"));
        assertNull(IOToolkit.findResource(new File(coFolder.getRoot(), "none.txt").toURI().toString()));
    }

    @Test(timeout = 10000)
    public void testFileNames() throws Exception {
        final String lSSep = File.separator;
        assertEquals("model.XML", FileToolkit.getName("dir.v2/sub" + lSSep + "model.XML"));
        assertEquals("xml", FileToolkit.getExtension("dir.v2/model.XML"));
        assertEquals("gz", FileToolkit.getExtension(new File("a.tar.gz")));
        assertEquals("", FileToolkit.getExtension(".bashrc"));
        assertEquals("", FileToolkit.getExtension("a."));
        assertEquals("a", FileToolkit.getTitle("dir.v2/a.tar.gz"));
        assertEquals("dir.v2", FileToolkit.getPath("dir.v2/a.tar.gz"));
        assertEquals(".", FileToolkit.getPath("a.tar.gz"));

        // Relative to a directory, or to an existing file standing for its directory.
        final File loRoot = coFolder.getRoot();
        final File loExport = coFolder.newFile("export.txt");
        final File loData = new File(coFolder.newFolder("rep2"), "file1.txt");
        assertEquals("rep2" + lSSep + "file1.txt", FileToolkit.getRelativeTo(loData, loExport));
        assertEquals("rep2" + lSSep + "file1.txt", FileToolkit.getRelativeTo(loData.getPath(), loRoot.getPath()));
        assertEquals("", FileToolkit.getRelativeTo(loRoot, loRoot));
        // Outside the reference directory, even when the names share a prefix.
        assertNull(FileToolkit.getRelativeTo(loExport, loData.getParentFile()));
        assertNull(FileToolkit.getRelativeTo(loData, coFolder.newFolder("rep")));
    }

    @Test(timeout = 20000)
    public void testAutoReloadOfChangedFile() throws Exception {
        final Semaphore loChecks = new Semaphore(0);
        // The watched file tells each time the manager reads its date.
        final File loFile = new File(coFolder.newFile("model.xml").getPath()) {
            @Override
            public long lastModified() {
                final long llDate = super.lastModified();
                loChecks.release();
                return llDate;
            }
        };
        final List<Object> loReloaded = new CopyOnWriteArrayList<Object>();
        final CountDownLatch loTwice = new CountDownLatch(2);
        final AutoReloadResourceManager loManager = new AutoReloadResourceManager(10);
        // The first reload fails, so it is tried again at the next pass.
        loManager.addResource(loFile, poResource -> {
            loReloaded.add(poResource);
            loTwice.countDown();
            return loReloaded.size() > 1;
        });
        loManager.start();
        // The first two passes only record and compare the date: nothing is reloaded for the file as it was.
        assertTrue(loChecks.tryAcquire(3, 10, TimeUnit.SECONDS));
        assertTrue(loReloaded.isEmpty());

        // New content, dated a minute later, replaces the file in one step.
        final File loNew = coFolder.newFile("model.new");
        Files.writeString(loNew.toPath(), "<root/>");
        assertTrue(loNew.setLastModified(loFile.lastModified() + 60000));
        Files.move(loNew.toPath(), loFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
        assertTrue(loTwice.await(10, TimeUnit.SECONDS));
        assertEquals(2, loReloaded.size());
        assertTrue(loReloaded.get(0) == loFile && loReloaded.get(1) == loFile);
        // Once reloaded, later passes leave the file alone.
        loChecks.drainPermits();
        assertTrue(loChecks.tryAcquire(3, 10, TimeUnit.SECONDS));
        assertEquals(2, loReloaded.size());
    }
}
