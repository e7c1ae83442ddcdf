/*
 * Gives each index a color: eight fixed colors in shuffled order, then random RGB colors added as
 * needed. An index keeps the same color for the life of the picker.
 */
package com.syvotia.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

class ColorPicker {

    private List colors = new ArrayList();

    public ColorPicker() {
        colors.add(Color.red);
        colors.add(Color.green);
        colors.add(Color.blue);
        colors.add(Color.yellow);
        colors.add(Color.pink);
        colors.add(Color.orange);
        colors.add(Color.magenta);
        colors.add(Color.cyan);
        // Shuffling makes the order of the first eight colors differ from one picker to the next.
        Collections.shuffle(colors);
    }

    //获取颜色
    public Color get(int i) {
        // Adds colors up to and including index i. For example, with size 8 and i = 11, it adds 11
        // + 1 - 8 = 4 colors. A negative i makes colors.get throw.
        if (i == colors.size()) {
            colors.add(createRandomColor());//添加新的颜色
        } else if (i > colors.size()) {
            colors.addAll(createRandomColors(i + 1 - colors.size()));//添加新的颜色
        }
        return (Color) colors.get(i);
    }
    //随机数生成器
    private Random random = new Random();
    //创建一组新的颜色
    private List createRandomColors(int count) {
        List newColors = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            int r = random.nextInt(256);
            int g = random.nextInt(256);
            int b = random.nextInt(256);
            Color c = new Color(r, g, b);
            newColors.add(c);
        }
        return newColors;
    }

    private Color createRandomColor() {
        int r = random.nextInt(256);
        int g = random.nextInt(256);
        int b = random.nextInt(256);
        Color c = new Color(r, g, b);
        return c;
    }
}
