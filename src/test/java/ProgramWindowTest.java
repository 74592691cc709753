/*
 * Runs the whole program against a local port where nothing listens, in a real window. The first
 * test runs it in this JVM, with standard output captured so it can wait for the printed
 * connection failure, and then checks that the window is still showing. The second test starts a
 * separate JVM on this class's main, which closes the window and then gives the program 20 seconds
 * to end by itself.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The program in a real window: run under xvfb-run.
 */
public class ProgramWindowTest {
    // Settings with a port of this machine where no server listens.
    static String settingsWithoutServer() throws Exception {
        // Port 0 makes the system pick a free port; closing the socket at once leaves that port
        // with no listener, so the program's connection there fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        File file = File.createTempFile("settings", ".properties");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("server.port=" + closed.getLocalPort() + "\n");
        writer.close();
        return file.getPath();
    }

    @Test
    public void theWindowOpensAndStaysWhenNoServerAnswers() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once, so the wait below can see the
        // message; the finally block restores the real stream even if the wait fails.
        System.setOut(new PrintStream(printed, true));
        try {
            Application.main(new String[] { settingsWithoutServer() });
            NoticeOverlayTest.waitFor(() -> printed.toString().contains("connection to the server failed"));
        } finally {
            System.setOut(out);
        }
        Frame frame = Frame.getFrames()[0];
        assertTrue(frame.isShowing());
        assertEquals(1, frame.getComponentCount());
        assertEquals("main", ((AppWindow) frame.getComponent(0)).getName());
    }

    @Test
    public void closingTheWindowEndsTheProgram() throws Exception {
        // A separate JVM is needed because a successful close ends the whole process, which would
        // end the test run too.
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.desktop/sun.awt.image=ALL-UNNAMED",
                "-cp", "target/classes" + File.pathSeparator + "target/test-classes",
                "ProgramWindowTest", settingsWithoutServer()).inheritIO().start();
        // The 30-second limit is longer than the child's 20-second sleep, so a child that outlives
        // the close still exits, with code 3, and fails the next check.
        assertTrue(program.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, program.exitValue());
    }

    // The closed program: exit code 3 tells that it outlived the close.
    public static void main(String[] args) throws Exception {
        Application.main(args);
        final Frame frame = Frame.getFrames()[0];
        EventQueue.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        // Reaching exit code 3 means the close did not end the program within 20 seconds.
        Thread.sleep(20000);
        System.exit(3);
    }
}
