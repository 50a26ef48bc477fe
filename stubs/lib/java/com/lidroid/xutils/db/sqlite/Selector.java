package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：代替 xUtils 2 的 Selector：SELECT * FROM 实体表 WHERE "列" op ? AND ...，值作为 SQL 参数绑定
 */
public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where.setLength(0);
        args.clear();
        appendCondition(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        appendCondition(columnName, op, value);
        return this;
    }

    private void appendCondition(String columnName, String op, Object value) {
        where.append('"').append(columnName).append('"');
        if (value == null) {
            where.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(' ').append(op).append(" ?");
            // Values are bound as text arguments here, whereas xUtils writes them into the SQL
            // string itself; a boolean becomes 1 or 0.
            if (value instanceof Boolean) {
                args.add((Boolean) value ? "1" : "0");
            } else {
                args.add(String.valueOf(value));
            }
        }
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** 绑定到 toString() 里各个 ? 的值 */
    public String[] getBindArgs() {
        return args.toArray(new String[args.size()]);
    }

    @Override
    public String toString() {
        String sql = "SELECT * FROM \"" + entityType.getName().replace('.', '_') + "\"";
        if (where.length() > 0) {
            sql += " WHERE " + where;
        }
        return sql;
    }
}
