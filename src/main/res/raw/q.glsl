// Focus fragment shader (GLSL ES 1.00): keeps a circle (3) or a band (2) around the centre sharp and blurs
// more with the distance from it; 1 blurs everything, 0 shows the image as it is. Optional range lines.
precision mediump float;

uniform sampler2D sTexture;
uniform int uFilterType;       // 0 normal, 1 blur, 2 linear, 3 circle
uniform float blurCenterX;     // centre x, -1..1
uniform vec2 blurCenter;       // centre, -1..1, y up
uniform float blurAreaWidth;   // sharp radius * sqrt(2) / view diagonal
uniform float rotationSlope;   // slope of the sharp band, y up
uniform int showRangeLine;     // 1 = draw the edge of the sharp area and a cross at the centre
uniform float uXY;             // view width / height
uniform float lineUniform;     // arm of the centre cross, fraction of the view width
uniform float uWidthSS;        // view width / screen width
varying vec2 vCoordinate;

const float MAX_BLUR = 0.02;   // blur radius at full strength, fraction of the view height

vec4 blurred(vec2 tc, float amount) {
    vec4 sum = texture2D(sTexture, tc);
    float n = 1.0;
    vec2 radius = vec2(amount * MAX_BLUR / uXY, amount * MAX_BLUR);
    for (int ring = 1; ring <= 3; ring++) {
        for (int k = 0; k < 8; k++) {
            float a = float(k) * 0.785398 + float(ring) * 0.4;
            sum += texture2D(sTexture, tc + vec2(cos(a), sin(a)) * radius * (float(ring) / 3.0));
            n += 1.0;
        }
    }
    return sum / n;
}

void main() {
    // Position and centre in units of half the view height, so distances are the same in x and y.
    vec2 p = vec2((vCoordinate.x * 2.0 - 1.0) * uXY, 1.0 - vCoordinate.y * 2.0);
    vec2 c = vec2(blurCenterX * uXY, blurCenter.y);
    float r = blurAreaWidth * sqrt(2.0) * sqrt(uXY * uXY + 1.0);
    float d = 0.0;
    if (uFilterType == 3) {
        d = distance(p, c);
    } else if (uFilterType == 2) {
        d = abs(rotationSlope * (p.x - c.x) - (p.y - c.y)) / sqrt(rotationSlope * rotationSlope + 1.0);
    }
    float amount = 0.0;
    if (uFilterType == 1) {
        amount = 1.0;
    } else if (uFilterType >= 2) {
        amount = smoothstep(r, r * 2.0, d);
    }
    vec4 color = amount > 0.0 ? blurred(vCoordinate, amount) : texture2D(sTexture, vCoordinate);
    if (showRangeLine == 1 && uFilterType >= 2) {
        float t = 0.004 / max(uWidthSS, 0.1);
        float arm = lineUniform * 2.0 * uXY;
        vec2 q = p - c;
        bool onEdge = abs(d - r) < t;
        bool onCross = (abs(q.x) < arm && abs(q.y) < t) || (abs(q.y) < arm && abs(q.x) < t);
        if (onEdge || onCross) {
            color = mix(color, vec4(1.0), 0.8);
        }
    }
    gl_FragColor = color;
}
