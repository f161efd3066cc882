// Loading-screen blur (com.briviza.core.ui.opengl.utils.BlurPass): the centre of the screen stays
// sharp inside uCircleRadius (a fraction of the half of the shorter side) and the rest is
// blurred with a 3x3 kernel whose step is uBlurRadius pixels of a uResolution-wide image.
precision mediump float;

uniform sampler2D uTexture;
uniform float uCircleRadius;
uniform float uBlurRadius;
uniform float uResolution;
uniform vec2 uScreenResolution;

varying vec2 vTextureCoord;

void main() {
    vec4 sharp = texture2D(uTexture, vTextureCoord);

    vec2 texelStep = vec2(uBlurRadius / uResolution,
            uBlurRadius / uResolution * uScreenResolution.x / uScreenResolution.y);
    vec4 blurred = vec4(0.0);
    blurred += texture2D(uTexture, vTextureCoord + vec2(-texelStep.x, -texelStep.y)) * 0.0625;
    blurred += texture2D(uTexture, vTextureCoord + vec2(0.0, -texelStep.y)) * 0.125;
    blurred += texture2D(uTexture, vTextureCoord + vec2(texelStep.x, -texelStep.y)) * 0.0625;
    blurred += texture2D(uTexture, vTextureCoord + vec2(-texelStep.x, 0.0)) * 0.125;
    blurred += sharp * 0.25;
    blurred += texture2D(uTexture, vTextureCoord + vec2(texelStep.x, 0.0)) * 0.125;
    blurred += texture2D(uTexture, vTextureCoord + vec2(-texelStep.x, texelStep.y)) * 0.0625;
    blurred += texture2D(uTexture, vTextureCoord + vec2(0.0, texelStep.y)) * 0.125;
    blurred += texture2D(uTexture, vTextureCoord + vec2(texelStep.x, texelStep.y)) * 0.0625;

    vec2 fromCentre = (vTextureCoord - 0.5) * uScreenResolution;
    float halfShortSide = 0.5 * min(uScreenResolution.x, uScreenResolution.y);
    float distanceFromCentre = length(fromCentre) / halfShortSide;
    float amount = smoothstep(uCircleRadius, 1.0, distanceFromCentre);

    gl_FragColor = vec4(mix(sharp, blurred, amount).rgb, 1.0);
}
