/*
 * Draws a bitmap as a textured quad filling the view through a GLES 2.0 shader program, feeding it
 * blur position, width, slope and a filter type as uniforms, and can read the drawn frame back as
 * a Bitmap. onSurfaceCreated builds the buffers, compiles the two raw shader resources, uploads
 * the texture and looks up uniform locations. onSurfaceChanged sets the viewport and the
 * projection-view matrix, and onDrawFrame pushes the current field values and draws. Setters
 * change fields that onDrawFrame reads, then call requestRender. A capture set by requestCapture
 * completes in onDrawFrame, one or two frames later.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dalnevik.util.DeviceUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class FocusRenderer implements GLSurfaceView.Renderer{

    private FocusGLSurfaceView surfaceView;

    private Context context;

    //顶点信息
    private float[] vertexCoords = new float[]{
            -1f, 1f, 0f,
            -1f, -1f, 0f,
            1f, 1f, 0f,
            1f, -1f, 0f
    };

    //绘制顶点的顺序，标明绘制左下方的三角形时，连接顺序0-1-2
    //绘制右上方的三角形时，连接顺序为2-1-3
    private short[] drawOrder = new short[]{0, 1, 2, 2, 1, 3};

    //纹理顶点坐标
    private float[] textureCoords = new float[]{
            0f, 0f,
            0f, 1f,
            1.0f, 0f,
            1.0f, 1.0f
    };

    private FloatBuffer texCoordBuffer;//纹理坐标的buffer
    private FloatBuffer vertexBuffer;//顶点坐标的buffer
    private ShortBuffer indexBuffer;//顶点索引的buffer

    /**
     * Touch x mapped to -1..1 across the view width, with 0 at the centre; set in setBlurParams.
     */
    private float blurCenterX = 0;

    /**
     * -1 means setBlurParams has not run yet, and onDrawFrame then substitutes a width derived
     * from 200 pixels.
     */
    private float blurWidth = -1;

    private float rotationSlope = 0.0f;

    /**
     * Touch point in normalized view coordinates, with y flipped so that up is positive.
     */
    private PointF blurCenter = new PointF();

    private Bitmap bitmap;

    private int positionHandle = -1;
    private int coordHandle = -1;
    private int matrixHandle = -1;
    private int textureHandle = -1;
    private int filterTypeHandle = -1;
    private int blurCenterXHandle = -1;
    private int blurAreaWidthHandle = -1;
    private int showRangeLineHandle = -1;
    private int blurCenterHandle = -1;
    private int rotationSlopeHandle = -1;

    private int lineHandle = -1;
    private int uXYHandle = -1;
    private int widthSSHandle = -1;

    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    /**
     * Product of projection and view, filled in onSurfaceChanged and sent to vMatrix on every
     * frame.
     */
    private float[] mvpMatrix = new float[16];
    private float[] transformMatrix = new float[16];
    private int textureId = -1;

    private int programHandle = -1;

    private boolean normalFilter = false;

    private boolean showRangeLine = true;

    /**
     * Set by requestCapture and cleared only after a frame has been read back and handed to
     * bitmapListener.
     */
    private boolean capturePending = false;

    private FilterType filterType;

    private float aspectRatio = 1f;

    /**
     * Filled once here; onDrawFrame divides the view width by its x to get uWidthSS.
     */
    private Point screenSize = new Point();

    public FocusRenderer(Context context,
                         FocusGLSurfaceView glSurfaceView,
                         Bitmap bitmap,
                         float aspectRatio,
                         FilterType type){
        this.context = context;
        surfaceView = glSurfaceView;
        this.bitmap = bitmap;
        this.aspectRatio = aspectRatio;
        filterType = type;

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null){
            Display display = wm.getDefaultDisplay();
            display.getSize(screenSize);
        }
    }

    /**
     * 编译shader
     */
    private int compileShader(int type, String shader){
        //创建shader
        int shaderHandle = GLES20.glCreateShader(type);
        // Only a zero handle from glCreateShader is turned into an exception; the handle is
        // returned straight after glCompileShader.
        if (shaderHandle == 0)
            throw new RuntimeException("create shader failed!" + GLES20.glGetError());
        //加载shader
        GLES20.glShaderSource(shaderHandle, shader);
        GLES20.glCompileShader(shaderHandle);
        return shaderHandle;
    }

    /**
     * 加载纹理
     */
    private int loadTexture(){
        int[] textures = new int[1];
        // A null or recycled bitmap yields texture id 0, and no texture is generated.
        if (bitmap != null && !bitmap.isRecycled()){

            //创建纹理
            GLES20.glGenTextures(1, textures, 0);

            //绑定纹理
            GLES20.glActiveTexture(textures[0]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

            //设置纹理过滤
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            // Minification samples the nearest texel and magnification interpolates between
            // texels.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            //设置纹理环绕方向
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            // Clamping keeps samples near the quad edges from wrapping around to the opposite side
            // of the image.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            //加载
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            return textures[0];
        }else {
            return 0;
        }

    }

    /**
     * 设置模糊参数
     */
    public void setBlurParams(int x, int y, float blurRadius, float slope){
        // Runs on the caller's thread and only stores values, which onDrawFrame later sends to the
        // shader.
        int viewWidth = surfaceView.getWidth();
        int viewHeight = surfaceView.getHeight();

        //x方向
        blurCenterX = (x - viewWidth / 2f) / (viewWidth / 2f);

        //模糊宽度：半径对应的对角线长度与视图对角线长度之比
        float blurRadiusValue = (float) ((Math.sqrt(2 * blurRadius * blurRadius)) / Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight));
        blurWidth = blurRadiusValue;

        //y方向
        blurCenter.set((x - viewWidth/2f) / (viewWidth / 2f), - (y - viewHeight/2f) / (viewHeight/2f));

        // slope reaches the shader unchanged as rotationSlope.
        rotationSlope = slope;

        // Only marks the surface for redraw, which fits a view that renders on request.
        surfaceView.requestRender();
    }

    /**
     * 设置滤镜类型
     */
    public void setFilterType(FilterType type){
        filterType = type;
        surfaceView.requestRender();
    }

    private BitmapCallback bitmapListener;

    public void setBitmapListener(BitmapCallback bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    public void setShowRangeLine(boolean showRangeLine) {
        this.showRangeLine = showRangeLine;
        surfaceView.requestRender();
    }

    public boolean isShowRangeLine() {
        return showRangeLine;
    }

    public void setNormalFilter(boolean normalFilter) {
        this.normalFilter = normalFilter;
        surfaceView.requestRender();
    }

    public boolean isNormalFilter() {
        return normalFilter;
    }


    /**
     * The flag is acted on only when bitmapListener is set; otherwise it stays true and no bitmap
     * is produced.
     */
    public void requestCapture(){
        capturePending = true;
        surfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

        //设置背景色为绿色
        GLES20.glClearColor(0f, 1f, 0f, 1.0f);


        //创建纹理坐标的buffer，并指定字节序为native序
        texCoordBuffer = ByteBuffer
                .allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(textureCoords);
        // put() leaves the position at the end, so it is rewound for GL to read from the first
        // element; the same holds for the other two buffers.
        texCoordBuffer.position(0);

        //创建顶点坐标的buffer 4 个顶点坐标 其中每个坐标的x，y，z，每个float占4字节
        vertexBuffer = ByteBuffer
                .allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        //创建顶点绘制顺序的buffer
        indexBuffer = ByteBuffer
                .allocateDirect(drawOrder.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer.put(drawOrder);
        indexBuffer.position(0);

        //创建顶点和片元着色器
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, ResourceReader.readRawResource(context, R.raw.r));
        // Both shader sources are read from raw resources on the GL thread while the surface is
        // being created.
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, ResourceReader.readRawResource(context, R.raw.q));

        //创建空的OpenGLES程序
        programHandle = GLES20.glCreateProgram();

        //添加顶点着色器和片元着色器到程序中
        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, fragmentShader);

        //创建OpenGLES程序可执行文件
        GLES20.glLinkProgram(programHandle);

        //加载纹理
        textureId = loadTexture();

        //取顶点着色器中的Uniforms和Attributes的id
        matrixHandle = GLES20.glGetUniformLocation(programHandle, "vMatrix");
        // A name the linked program does not use gives -1, and GL ignores uniform calls made with
        // -1.
        positionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        coordHandle = GLES20.glGetAttribLocation(programHandle, "aCoordinate");
        textureHandle = GLES20.glGetUniformLocation(programHandle, "sTexture");
        filterTypeHandle = GLES20.glGetUniformLocation(programHandle, "uFilterType");
        blurCenterXHandle = GLES20.glGetUniformLocation(programHandle, "blurCenterX");
        blurAreaWidthHandle = GLES20.glGetUniformLocation(programHandle, "blurAreaWidth");
        showRangeLineHandle = GLES20.glGetUniformLocation(programHandle, "showRangeLine");
        blurCenterHandle = GLES20.glGetUniformLocation(programHandle, "blurCenter");
        rotationSlopeHandle = GLES20.glGetUniformLocation(programHandle, "rotationSlope");
        uXYHandle = GLES20.glGetUniformLocation(programHandle, "uXY");
        lineHandle = GLES20.glGetUniformLocation(programHandle, "lineUniform");
        widthSSHandle = GLES20.glGetUniformLocation(programHandle, "uWidthSS");
    }


    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        //设置视角窗口
        GLES20.glViewport(0, 0, width, height);
        //以屏幕宽度，高度的比创建透视投影矩阵
        float ratio = (float) width / height;

        // Horizontal extent follows width/height, so the quad keeps the view's proportions; the
        // near plane is at 3 and the far plane at 7.
        Matrix.frustumM(projectionMatrix,0, -ratio , ratio, -1, 1, 3,7);
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 7.0f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        // Projection times view, so view space is transformed first.
        Matrix.multiplyMM(mvpMatrix,0, projectionMatrix, 0, viewMatrix,0);

    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Add program to OpenGL environment
        GLES20.glUseProgram(programHandle);
        Log.d("glwatch", "GLRenderer.onDrawFrame");

        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, mvpMatrix, 0);

        // Prepare the triangle coordinate data
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Stride 12 bytes steps over the three floats of each vertex, while size 2 reads only x
        // and y and skips z.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT,false, 12, vertexBuffer);

        // Prepare the texture coordinate data
        GLES20.glEnableVertexAttribArray(coordHandle);
        // Two floats of 4 bytes each per texture coordinate give the stride of 8.
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT,false,8, texCoordBuffer);


        // The sampler reads texture unit 0.
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniform2f(blurCenterHandle, blurCenter.x, blurCenter.y);
        GLES20.glUniform1f(blurCenterXHandle, blurCenterX);

        // Until setBlurParams runs, the width is 200 pixels as a fraction of the view width, e.g.
        // 200/1080 ≈ 0.185.
        float blurAreaWidth = blurWidth == -1 ? (200.0f / surfaceView.getWidth()) : blurWidth;
        Log.d("glwatch", "FocusRender.blurWidth:" + blurWidth + "; newValue:" + blurAreaWidth);
        GLES20.glUniform1f(blurAreaWidthHandle, blurAreaWidth);

        GLES20.glUniform1i(showRangeLineHandle, (showRangeLine ? 1 : 0));

        GLES20.glUniform1f(rotationSlopeHandle, rotationSlope);

        // aspectRatio goes to uXY. The line uniform is 8 dp in pixels as a fraction of view width, e.g.
        // 24/1080 ≈ 0.022.
        GLES20.glUniform1f(uXYHandle,aspectRatio);
        //画线 手指触点周边 两条线长度
        GLES20.glUniform1f(lineHandle, DeviceUtils.dpToPx(context, 8.0f) / surfaceView.getWidth());

        // Ratio of view width to screen width, e.g. 1.0 when the view fills a 1080-pixel-wide
        // screen.
        GLES20.glUniform1f(widthSSHandle, (surfaceView.getWidth() * 1.0f) / screenSize.x);

        // Rewound on every frame so glDrawElements starts at the first index.
        indexBuffer.position(0);

        // normalFilter overrides any chosen type with NORMAL (id 0), and a null filterType falls
        // back to LINEAR (id 2).
        FilterType type = normalFilter ? FilterType.NORMAL :
                ((filterType == null) ? FilterType.LINEAR : filterType) ;
        GLES20.glUniform1i(filterTypeHandle, type.getTypeId());

        // Draw the triangle
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
                GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // The read happens after glDrawElements, so glReadPixels sees the frame just drawn.
        if(capturePending && bitmapListener != null){
            // First pass: hide the range line and draw again, so the capture is taken from the
            // next frame without the line. showRangeLine stays false after the capture.
            if(showRangeLine){
                showRangeLine = false;
                surfaceView.requestRender();
                return;
            }

            int width = surfaceView.getWidth();
            int height = surfaceView.getHeight();

            IntBuffer pixels = IntBuffer.allocate(width*height);
            // Reads the whole view as RGBA bytes packed four to an int, starting from the
            // bottom-left corner.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

            //image data have a problem，the/row data need reverse。img source data:last_row,source_row,source_row,source_row....first_row
            IntBuffer flipped = IntBuffer.allocate(width*height);
            // glReadPixels delivers rows bottom-first, so bitmap row i takes row height-1-i. With
            // height 3, rows 0,1,2 come from 2,1,0.
            for (int i=0; i<height; i++)
            {
                for(int j=0; j<width; j++)
                {
                    flipped.put(j+width*i, pixels.get(j+width*(height-i-1)));
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Copies the ints byte for byte; RGBA byte order matches how ARGB_8888 pixels sit in
            // memory.
            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(flipped.array()));
            bitmapListener.onBitmapReady(bitmap);
            // Cleared only after the callback returns, so a second capture needs another
            // requestCapture.
            capturePending = false;
        }
    }

    /**
     * typeId is the integer the shader receives in uFilterType.
     */
    public enum FilterType{
        CIRCLE(3),
        LINEAR(2),
        BLUR(1),
        NORMAL(0);
        int typeId = 0;
        FilterType(int id){
            typeId = id;
        }
        public int getTypeId(){
            return typeId;
        }

    }

    /**
     * Called on the GL rendering thread with a new bitmap the size of the view.
     */
    public interface BitmapCallback{
        void onBitmapReady(Bitmap bitmap);
    }
}
