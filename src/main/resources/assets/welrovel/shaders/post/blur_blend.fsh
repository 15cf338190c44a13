#version 150

// Strength: share of the previous frame kept. Velocity: unused here.
layout(std140) uniform BlurConfig {
    float Strength;
    vec2 Velocity;
};

uniform sampler2D InSampler;
uniform sampler2D PrevSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 current = texture(InSampler, texCoord);
    vec4 previous = texture(PrevSampler, texCoord);
    fragColor = vec4(mix(current.rgb, previous.rgb, clamp(Strength, 0.0, 1.0)), 1.0);
}
