/* Stand-in for the published bases: packs our own sample text into the .prc files the app reads. */
package com.evrivo.device;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

/**
 * Lays out the sample bases: turns the text of stubs/base (relative to the project root, the working
 * folder of Maven tests) into thes_en.prc, thes_en_snd.prc and morph_en.prc, the container sldPRCFile
 * reads. Each text file describes its format in its first line. The WAV tones and the PNG square are
 * made here. Same text, same bytes: the size strings of the resources carry these byte counts.
 */
public class Packer {
    private static final File BASE = new File("stubs/base");
    private static final String[] NAMES = {"thes_en", "thes_en_snd", "morph_en"};

    public static void pack(File outDir) {
        try {
            outDir.mkdirs();
            packDictionary(new File(outDir, NAMES[0] + ".prc"));
            packSound(new File(outDir, NAMES[1] + ".prc"));
            packMorphology(new File(outDir, NAMES[2] + ".prc"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** HEAD 0, STYL 0, WORD 0, ARTC n (article of headword n), INFO n, IMAG 0. */
    private static void packDictionary(File file) throws IOException {
        List<String> head = new ArrayList<>(), styles = new ArrayList<>(), words = new ArrayList<>();
        List<List<String>> articles = new ArrayList<>(), infos = new ArrayList<>();
        List<String> current = null;
        for (String line : lines("thes_en.txt")) {
            if (line.startsWith("%\t")) {
                styles.add(line.substring(2));
            } else if (line.startsWith("*\t")) {
                words.add(line.substring(2));
                articles.add(current = new ArrayList<>());
            } else if (line.startsWith("!\t")) {
                infos.add(current = new ArrayList<>());
                current.add(line.substring(2));
            } else if (isHead(line)) {
                head.add(line);
            } else {
                current.add(line);
            }
        }
        Prc prc = new Prc();
        prc.add("HEAD", 0, head);
        prc.add("STYL", 0, styles);
        prc.add("WORD", 0, words);
        for (int i = 0; i < articles.size(); i++)
            prc.add("ARTC", i, articles.get(i));
        for (int i = 0; i < infos.size(); i++)
            prc.add("INFO", i, infos.get(i));
        prc.add("IMAG", 0, square());
        prc.write(file);
    }

    /** HEAD 0, WORD 0, WAVE n (a tone of its own for word n). */
    private static void packSound(File file) throws IOException {
        List<String> head = new ArrayList<>(), words = new ArrayList<>();
        for (String line : lines("thes_en_snd.txt"))
            (isHead(line) ? head : words).add(line);
        Prc prc = new Prc();
        prc.add("HEAD", 0, head);
        prc.add("WORD", 0, words);
        for (int i = 0; i < words.size(); i++)
            prc.add("WAVE", i, tone(440 + 55 * i));
        prc.write(file);
    }

    /** HEAD 0, FORM 0. */
    private static void packMorphology(File file) throws IOException {
        List<String> head = new ArrayList<>(), forms = new ArrayList<>();
        for (String line : lines("morph_en.txt"))
            (isHead(line) ? head : forms).add(line);
        Prc prc = new Prc();
        prc.add("HEAD", 0, head);
        prc.add("FORM", 0, forms);
        prc.write(file);
    }

    /** The lines of a sample file without blank lines and ";" comments. */
    private static List<String> lines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(BASE, name).toPath(), StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith(";"))
                lines.add(line);
        return lines;
    }

    private static boolean isHead(String line) {
        return line.indexOf('=') > 0 && line.indexOf('\t') < 0;
    }

    /** 0.2 s of a sine tone, 16-bit mono PCM at 8 kHz, in a WAV file. */
    private static byte[] tone(int hertz) {
        int rate = 8000, samples = rate / 5;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put(ascii("RIFF")).putInt(36 + 2 * samples).put(ascii("WAVE"));
        wav.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate)
                .putShort((short) 2).putShort((short) 16);
        wav.put(ascii("data")).putInt(2 * samples);
        for (int i = 0; i < samples; i++)
            wav.putShort((short) (8000 * StrictMath.sin(2 * StrictMath.PI * hertz * i / rate)));
        return wav.array();
    }

    /** A 32x32 PNG of one colour; the pixels go in one stored (uncompressed) zlib block. */
    private static byte[] square() throws IOException {
        int side = 32, row = 1 + 3 * side;
        byte[] pixels = new byte[side * row], colour = {0x3a, 0x7b, (byte) 0xd5};
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                System.arraycopy(colour, 0, pixels, y * row + 1 + 3 * x, 3);
        Adler32 adler = new Adler32();
        adler.update(pixels);
        ByteBuffer zlib = ByteBuffer.allocate(2 + 5 + pixels.length + 4);
        zlib.put((byte) 0x78).put((byte) 0x01).put((byte) 1);
        zlib.order(ByteOrder.LITTLE_ENDIAN).putShort((short) pixels.length).putShort((short) ~pixels.length);
        zlib.put(pixels).order(ByteOrder.BIG_ENDIAN).putInt((int) adler.getValue());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(bytes);
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(side).putInt(side).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", zlib.array());
        chunk(png, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(ascii(type));
        crc.update(data);
        png.writeInt(data.length);
        png.write(ascii(type));
        png.write(data);
        png.writeInt((int) crc.getValue());
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The container: 78-byte header with the record count (big-endian) at offset 76, then per record
     * its 4-letter type, 2-byte index and 4-byte offset from the file start, then the records.
     */
    private static class Prc {
        private final List<String> types = new ArrayList<>();
        private final List<Integer> indexes = new ArrayList<>();
        private final List<byte[]> records = new ArrayList<>();

        /** A text record: the lines joined by "\n", UTF-8. */
        void add(String type, int index, List<String> lines) {
            add(type, index, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }

        void add(String type, int index, byte[] data) {
            types.add(type);
            indexes.add(index);
            records.add(data);
        }

        void write(File file) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[76]);
            out.writeShort(records.size());
            int offset = 78 + 10 * records.size();
            for (int i = 0; i < records.size(); i++) {
                out.write(ascii(types.get(i)));
                out.writeShort(indexes.get(i));
                out.writeInt(offset);
                offset += records.get(i).length;
            }
            for (byte[] record : records)
                out.write(record);
            Files.write(file.toPath(), bytes.toByteArray());
        }
    }
}
