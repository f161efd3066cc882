// Earth halo (Earth3D): vertex shader of the transparent sphere around the globe.
// Inputs are the ones Rajawali's VertexShader binds: aPosition, aNormal, uMVPMatrix,
// uModelViewMatrix and uColor (the halo colour given with Material.setColor).
precision mediump float;

uniform mat4 uMVPMatrix;
uniform mat4 uModelViewMatrix;
uniform vec4 uColor;

attribute vec4 aPosition;
attribute vec3 aNormal;

varying vec4 vColor;
varying float vIntensity;

void main() {
    vec3 eyePosition = (uModelViewMatrix * aPosition).xyz;
    vec3 eyeNormal = normalize((uModelViewMatrix * vec4(aNormal, 0.0)).xyz);
    vec3 toEye = normalize(-eyePosition);
    // Strongest at the silhouette, fading towards the centre of the sphere.
    vIntensity = pow(1.0 - abs(dot(eyeNormal, toEye)), 2.0);
    vColor = uColor;
    gl_Position = uMVPMatrix * aPosition;
}
