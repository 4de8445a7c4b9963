// Stand-in for the store's delivery of the game: packs a folder (stubs/sample-game) into the
// expansion file the player reads. Layout: int32 count, then per file its name (lower case, "/"
// separated), int32 start and int32 size, all in main.rbrs.OWRFile's conventions; then the bytes.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWRFile;

public class SamplePacker {

    public static void pack(File dir, File out) throws IOException {
        List<File> files = new ArrayList<File>();
        collect(dir, files);
        List<String> names = new ArrayList<String>();
        int indexSize = 4;
        for (File f : files) {
            String name = dir.toPath().relativize(f.toPath()).toString().replace('\\', '/').toLowerCase();
            names.add(name);
            indexSize += 4 + name.getBytes("UTF-8").length + 8;
        }
        ArrayList<Byte> data = new ArrayList<Byte>();
        OWRFile.writeInt(files.size(), data);
        int start = indexSize;
        for (int i = 0; i < files.size(); i++) {
            OWRFile.writeString(names.get(i), data);
            OWRFile.writeInt(start, data);
            OWRFile.writeInt((int) files.get(i).length(), data);
            start += (int) files.get(i).length();
        }
        for (File f : files) {
            for (byte b : Files.readAllBytes(f.toPath()))
                data.add(b);
        }
        out.getParentFile().mkdirs();
        OWRFile.writeFile(out.getPath(), data);
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        java.util.Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory())
                collect(f, files);
            else
                files.add(f);
        }
    }

    public static void main(String[] args) throws IOException {
        pack(new File(args[0]), new File(args[1]));
    }
}
