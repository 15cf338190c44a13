#version 150

// Strength: how far the samples reach toward the screen centre (a zoom blur).
layout(std140) uniform BlurConfig {
    float Strength;
    vec2 Velocity;
};

uniform sampler2D InSampler;

in vec2 texCoord;
out vec4 fragColor;

const int SAMPLES = 12;

void main() {
    vec2 toCenter = vec2(0.5) - texCoord;
    vec3 sum = vec3(0.0);
    for (int i = 0; i < SAMPLES; i++) {
        float t = float(i) / float(SAMPLES - 1);
        sum += texture(InSampler, texCoord + toCenter * Strength * t).rgb;
    }
    fragColor = vec4(sum / float(SAMPLES), 1.0);
}
