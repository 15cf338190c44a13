#version 150

// Velocity: screen share the view moved this frame; the image is averaged along it.
layout(std140) uniform BlurConfig {
    float Strength;
    vec2 Velocity;
};

uniform sampler2D InSampler;

in vec2 texCoord;
out vec4 fragColor;

const int SAMPLES = 12;

void main() {
    vec3 sum = vec3(0.0);
    for (int i = 0; i < SAMPLES; i++) {
        float t = float(i) / float(SAMPLES - 1) - 0.5;
        sum += texture(InSampler, texCoord + Velocity * t).rgb;
    }
    fragColor = vec4(sum / float(SAMPLES), 1.0);
}
