// Earth halo (Earth3D): fragment shader; the halo colour with its alpha scaled by the rim factor.
precision mediump float;

varying vec4 vColor;
varying float vIntensity;

void main() {
    gl_FragColor = vec4(vColor.rgb, vColor.a * vIntensity);
}
