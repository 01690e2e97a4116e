/*
 * Runs a network check on a background thread. It first records connectivity and the local IP.
 * Then, for each address, it parses the host and port, resolves the host by DNS and makes three
 * timed TCP connects to every resolved address. Each line is appended to one shared buffer under
 * its lock, and the whole buffer is reposted to resultView on the main thread. After the last
 * address, the main thread shows the done text and turns copyView into a copy-to-clipboard button.
 * onDestory sets a flag that the worker checks between targets and connects, interrupts the worker
 * and drops pending UI posts.
 */
package com.alsania.Task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.net.ServerConfig;
import com.privetro.LDNetDiagnoService.IpUtils;
import com.privetro.LDNetDiagnoService.LDNetUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

/**
 * 网络诊断：对每个地址做域名解析和 TCP 连接测试，结果逐行写进 resultView；完成后 infoView 显示
 * 检测完成，copyView 可把结果复制到剪贴板。没有传入地址时检测当前服务器的两个地址。
 */
public class TraceTask {
    /**
     * Number of connect attempts made to each resolved address.
     */
    private static final int CONNECT_TIMES = 3;
    /**
     * Milliseconds allowed for each attempt, so a target with 2 addresses that all time out can
     * take up to 2 × 3 × 5 s = 30 s.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final Context context;
    private final ArrayList<String> urls;
    private final TextView resultView;
    private final TextView infoView;
    private final TextView copyView;
    /**
     * Bound to the main looper so every view update posted through it runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StringBuilder result = new StringBuilder();
    /**
     * volatile so the worker thread sees a stop set from the UI thread.
     */
    private volatile boolean stopped;
    private Thread worker;

    public TraceTask(Context context, ArrayList<String> urls, TextView resultView,
                     TextView infoView, TextView copyView) {
        this.context = context;
        this.urls = urls;
        this.resultView = resultView;
        this.infoView = infoView;
        this.copyView = copyView;
    }

    public void doTask() {
        final ArrayList<String> targets = new ArrayList<String>();
        // The given addresses are copied into a new list, so the worker iterates its own copy.
        if (urls != null && urls.size() > 0) {
            targets.addAll(urls);
        } else {
            targets.add(ServerConfig.getHostUrl());
            targets.add(ServerConfig.apiBaseUrl);
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                trace(targets);
            }
        }, "TraceTask");
        worker.start();
    }

    public void onDestory() {
        stopped = true;
        if (worker != null) {
            worker.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void trace(ArrayList<String> targets) {
        append("网络是否连接：" + (LDNetUtil.isNetworkConnected(context) ? "是" : "否"));
        append("本机IP：" + IpUtils.getLocalIp(context));
        for (String target : targets) {
            // The stop flag is checked only between targets here. A DNS lookup already under way
            // finishes, but the connect loop also checks the flag before each attempt.
            if (stopped) {
                return;
            }
            traceOne(target);
        }
        // finish is posted only when every target was processed. A stop returns earlier, so the
        // done text and the copy button never appear.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void traceOne(String target) {
        append("");
        append("开始诊断：" + target);
        String host;
        int port;
        try {
            URL url = new URL(target);
            host = url.getHost();
            port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        } catch (Exception e) {
            append("地址无效");
            return;
        }
        InetAddress[] addresses;
        // The elapsed time reported below covers only the name lookup.
        long start = System.currentTimeMillis();
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            append("DNS解析失败：" + host);
            return;
        }
        StringBuilder ips = new StringBuilder();
        for (InetAddress address : addresses) {
            if (ips.length() > 0) {
                ips.append(",");
            }
            ips.append(address.getHostAddress());
        }
        append("DNS解析结果：" + ips + " (" + (System.currentTimeMillis() - start) + "ms)");
        for (InetAddress address : addresses) {
            for (int i = 0; i < CONNECT_TIMES && !stopped; i++) {
                long begin = System.currentTimeMillis();
                // A new Socket is made for each attempt, because a Java Socket cannot be connected
                // again once it has been closed or has failed.
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
                    append("连接 " + address.getHostAddress() + ":" + port + " 第" + (i + 1) + "次 "
                            + (System.currentTimeMillis() - begin) + "ms");
                } catch (Exception e) {
                    append("连接 " + address.getHostAddress() + ":" + port + " 第" + (i + 1) + "次 失败");
                } finally {
                    try {
                        // The socket is closed in finally whether the connect succeeded or failed,
                        // and any error from close is ignored.
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    private void append(final String line) {
        // The lock is needed because the worker appends while the main thread reads the buffer,
        // both in the posted update and in the copy click.
        synchronized (result) {
            result.append(line).append('\n');
        }
        // Each post sets the whole text so far, so the view always shows every line appended up to
        // the moment it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resultView != null) {
                    synchronized (result) {
                        resultView.setText(result.toString());
                    }
                }
            }
        });
    }

    private void finish() {
        if (infoView != null) {
            infoView.setText("诊断完成");
        }
        if (copyView != null) {
            copyView.setVisibility(View.VISIBLE);
            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buffer is read when the button is clicked, not when it is set up.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    synchronized (result) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("trace", result.toString()));
                    }
                    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
