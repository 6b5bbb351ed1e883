// Host stand-in for org.tensorflow.contrib.android.TensorFlowInferenceInterface (TensorFlow for
// Android), whose native runtime exists only for Android devices. It reads a placeholder graph
// file that names its input and output nodes and computes the output label map by a simple rule:
// label 1 where a pixel's colour stands apart from the mean colour of the image border, else 0.
package org.tensorflow.contrib.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TensorFlowInferenceInterface {
    private static final Pattern NODE = Pattern.compile("node\\s*\\{\\s*name:\\s*\"([^\"]+)\"\\s*op:\\s*\"([^\"]+)\"(?:\\s*threshold:\\s*(\\d+))?");

    private final Map<String, String> ops = new HashMap<>();
    private final Map<String, Integer> thresholds = new HashMap<>();
    private final Map<String, byte[]> fedBytes = new HashMap<>();
    private final Map<String, long[]> fedDims = new HashMap<>();
    private final Map<String, int[]> outputs = new HashMap<>();

    /**
     * Reads the model as text lines matched by NODE, unlike TensorFlow, which parses a binary
     * GraphDef and loads it into its native runtime; a stream with no matching line is refused.
     */
    public TensorFlowInferenceInterface(InputStream model) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(model, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = NODE.matcher(line);
                if (m.find()) {
                    ops.put(m.group(1), m.group(2));
                    if (m.group(3) != null) {
                        thresholds.put(m.group(1), Integer.parseInt(m.group(3)));
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from the input stream", e);
        }
        if (ops.isEmpty()) {
            throw new RuntimeException("Not a valid graph: no nodes");
        }
    }

    public void feed(String inputName, byte[] src, long... dims) {
        if (!"Placeholder".equals(ops.get(inputName))) {
            throw new IllegalArgumentException("No placeholder node named " + inputName);
        }
        long size = 1;
        for (long d : dims) {
            size *= d;
        }
        if (size != src.length) {
            throw new IllegalArgumentException("Fed " + src.length + " values for shape of size " + size);
        }
        fedBytes.put(inputName, src);
        fedDims.put(inputName, dims);
    }

    /**
     * enableStats is ignored here, whereas TensorFlow collects run statistics when it is true;
     * each output is computed by borderContrast, not by executing a graph, with the node's
     * threshold or 60 when the graph names none, so a pixel differing from the border mean by 61
     * in any channel gets label 1.
     */
    public void run(String[] outputNames, boolean enableStats) {
        for (String name : outputNames) {
            if (!"BorderContrast".equals(ops.get(name))) {
                throw new IllegalArgumentException("No output node named " + name);
            }
            outputs.put(name, borderContrast(thresholds.containsKey(name) ? thresholds.get(name) : 60));
        }
    }

    public void fetch(String outputName, int[] dst) {
        int[] labels = outputs.get(outputName);
        if (labels == null) {
            throw new IllegalArgumentException(outputName + " was not run");
        }
        if (dst.length < labels.length) {
            throw new IllegalArgumentException("Output buffer too small: " + dst.length + " < " + labels.length);
        }
        System.arraycopy(labels, 0, dst, 0, labels.length);
    }

    /** Labels of the one fed image, of shape [1, H, W, 3]. */
    private int[] borderContrast(int threshold) {
        String input = null;
        for (Map.Entry<String, String> e : ops.entrySet()) {
            if ("Placeholder".equals(e.getValue()) && fedBytes.containsKey(e.getKey())) {
                input = e.getKey();
            }
        }
        if (input == null) {
            throw new IllegalStateException("No input fed");
        }
        byte[] rgb = fedBytes.get(input);
        long[] dims = fedDims.get(input);
        if (dims.length != 4 || dims[0] != 1 || dims[3] != 3) {
            throw new IllegalArgumentException("Expected shape [1, H, W, 3]");
        }
        int h = (int) dims[1];
        int w = (int) dims[2];
        List<Integer> border = new ArrayList<>();
        for (int x = 0; x < w; x++) {
            border.add(x);
            border.add((h - 1) * w + x);
        }
        for (int y = 1; y < h - 1; y++) {
            border.add(y * w);
            border.add(y * w + w - 1);
        }
        long[] sum = new long[3];
        for (int i : border) {
            for (int c = 0; c < 3; c++) {
                sum[c] += rgb[i * 3 + c] & 0xFF;
            }
        }
        int[] mean = new int[3];
        for (int c = 0; c < 3; c++) {
            mean[c] = (int) (sum[c] / border.size());
        }
        int[] labels = new int[w * h];
        for (int i = 0; i < labels.length; i++) {
            int diff = 0;
            for (int c = 0; c < 3; c++) {
                diff = Math.max(diff, Math.abs((rgb[i * 3 + c] & 0xFF) - mean[c]));
            }
            labels[i] = diff > threshold ? 1 : 0;
        }
        return labels;
    }
}
