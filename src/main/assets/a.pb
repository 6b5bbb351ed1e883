# Placeholder for the segmentation graph. The real graph cannot be shipped here; the host
# stand-in of TensorFlowInferenceInterface reads this file: the node names it accepts and the
# rule of its output node (label 1 where a pixel's colour differs from the image border's mean
# colour by more than the threshold, in 0-255 per channel; label 0 elsewhere).
node { name: "ImageTensor" op: "Placeholder" }
node { name: "SemanticPredictions" op: "BorderContrast" threshold: 60 }
