// Focus vertex shader (GLSL ES 1.00). The quad already spans the view in clip space, so vMatrix is not applied.
attribute vec4 vPosition;
attribute vec2 aCoordinate;
uniform mat4 vMatrix;
varying vec2 vCoordinate;

void main() {
    gl_Position = vPosition;
    vCoordinate = aCoordinate;
}
