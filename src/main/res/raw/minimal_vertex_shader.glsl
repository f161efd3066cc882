// Full-screen quad vertex shader of the post-processing passes (BlurPass; it also serves
// Rajawali's CopyPass, whose raw resource of the same name it overrides): passes the texture
// coordinate through.
precision mediump float;

uniform mat4 uMVPMatrix;

attribute vec4 aPosition;
attribute vec2 aTextureCoord;

varying vec2 vTextureCoord;

void main() {
    vTextureCoord = aTextureCoord;
    gl_Position = uMVPMatrix * aPosition;
}
