/*
 * Implements a FIFO queue as a singly linked list with a dummy head node. front always points at
 * that dummy, whose next is the oldest element, and rear points at the newest node, or at the
 * dummy when the queue is empty. enqueue links at rear, and dequeue unlinks front.next.
 */
package com.synotor.sdk;

/**
 * @ClassName: CommonLinkQueue 
 * @Description: 动态链表队列 
 * @param <T>
 */
public class CommonLinkQueue<T> {
	

	// 定义队头，只可读取
	private Node front;

	// 定义队尾，只可添加
	private Node rear;
	
	// 队列大小
	private int size = 0;
	
	// 定义节点类
	private class Node {
		// 节点数据
		public T data;
		// 下一个节点
		public Node next;

		public Node() {
		}

		public Node(T data, Node next) {
			this.data = data;
			this.next = next;
		}
	}
	
	// 定义队列
	public CommonLinkQueue() {

		// 定义队列当前数据
		Node initialNode = new Node(null, null);

		initialNode.next = null;

		// 指向初始化的数据
		this.front = initialNode;
		this.rear = initialNode;

	}
	
	// 定义入队列
	public void enqueue(T element) {

		Node node = new Node(element, null);

		rear.next = node;

		rear = node;

		size++;
	}

	// 定义出队列
	public T dequeue() {
		T element;

		// rear equals front only when no real node remains; dequeuing an empty queue returns null
		// and leaves size unchanged.
		if (rear == front) {

			try {

				throw new Exception("堆栈为空");

			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		} else {

			Node node = front.next;

			element = node.data;

			front.next = node.next;

			// Removing the last node must move rear back to the dummy, or the next enqueue would
			// link onto the detached node.
			if (node.next == null) {
				rear = front;
			}

		}
		size--;
		return element;
	}
	
	// 获取队列头数据
	public  T getFront(){
		return front.next.data;
	}
	
	// 获取队列尾数据
	public T getRear()
	{
		return rear.data;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {

		return size == 0;
	}

	@Override
	public String toString() {
		if (isEmpty()) {
			return "[]";
		}
		StringBuilder s = new StringBuilder("[");
		Node currNode = front;
		// 通过循环将每个有效节点值都添加到字符串中
		while (currNode.next != null) {
			currNode = currNode.next;
			s.append(currNode.data.toString() + ", ");
		}
		// For elements a and b, the builder holds "[a, b, " at this point; deleting the final two
		// characters gives "[a, b]".
		int len = s.length();
		// 删除最后一个元素的逗号和空格，增加一个"]"结束
		return s.delete(len - 2, len).append("]").toString();
	}

}
