#version 150

// Keeps the history frame, except on a pulse frame (Velocity.x = 1), which stores the new blend.
layout(std140) uniform BlurConfig {
    float Strength;
    vec2 Velocity;
};

uniform sampler2D InSampler;
uniform sampler2D PrevSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = Velocity.x > 0.5 ? texture(InSampler, texCoord) : texture(PrevSampler, texCoord);
}
