#version 150

// Saturation: 0 is gray, 1 the unchanged image, 2 twice as colourful.
layout(std140) uniform SaturationConfig {
    float Saturation;
};

uniform sampler2D InSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 color = texture(InSampler, texCoord);
    float gray = dot(color.rgb, vec3(0.2126, 0.7152, 0.0722));
    fragColor = vec4(clamp(mix(vec3(gray), color.rgb, Saturation), 0.0, 1.0), 1.0);
}
